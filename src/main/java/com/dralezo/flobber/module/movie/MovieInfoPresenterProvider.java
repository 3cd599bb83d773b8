package com.dralezo.flobber.module.movie;

import com.dralezo.flobber.base.APIClient;

public final class MovieInfoPresenterProvider implements f.b.c<MovieInfoPresenter> {
  private final g.a.a<MovieInfoView> viewProvider;

  private final g.a.a<APIClient> apiClientProvider;

  /**
   * Holds providers rather than values, so both are resolved on every get().
   */
  public MovieInfoPresenterProvider(g.a.a<MovieInfoView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public MovieInfoPresenter get() {
    return provideInstance(viewProvider, apiClientProvider);
  }

  public static MovieInfoPresenterProvider create(g.a.a<MovieInfoView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    return new MovieInfoPresenterProvider(viewProvider, apiClientProvider);
  }

  /**
   * Builds a new presenter per call, view first, then API client; nothing is cached here.
   */
  public static MovieInfoPresenter provideInstance(g.a.a<MovieInfoView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    return new MovieInfoPresenter(viewProvider.get(), apiClientProvider.get());
  }
}
