package com.dralezo.flobber.module.main;

import com.dralezo.flobber.base.APIClient;

public final class MainPresenterProvider implements f.b.c<HomePresenter> {
  private final g.a.a<MainView> viewProvider;

  private final g.a.a<APIClient> apiClientProvider;

  /**
   * Holds providers rather than values, so dependencies resolve only when get() runs.
   */
  public MainPresenterProvider(g.a.a<MainView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public HomePresenter get() {
    return provideInstance(viewProvider, apiClientProvider);
  }

  public static MainPresenterProvider create(g.a.a<MainView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    return new MainPresenterProvider(viewProvider, apiClientProvider);
  }

  /**
   * Builds a new HomePresenter on each call, view resolved before API client; nothing is cached.
   */
  public static HomePresenter provideInstance(g.a.a<MainView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    return new HomePresenter(viewProvider.get(), apiClientProvider.get());
  }
}
