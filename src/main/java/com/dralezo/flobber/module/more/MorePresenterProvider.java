package com.dralezo.flobber.module.more;

import com.dralezo.flobber.base.APIClient;

public final class MorePresenterProvider implements f.b.c<MorePresenterImpl> {
  private final g.a.a<MoreView> viewProvider;

  private final g.a.a<APIClient> apiClientProvider;

  /**
   * Holds providers rather than values, so dependencies resolve only when get() runs.
   */
  public MorePresenterProvider(g.a.a<MoreView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public MorePresenterImpl get() {
    return provideInstance(viewProvider, apiClientProvider);
  }

  public static MorePresenterProvider create(g.a.a<MoreView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    return new MorePresenterProvider(viewProvider, apiClientProvider);
  }

  /**
   * Builds a new presenter on each call, view resolved before API client; nothing is cached.
   */
  public static MorePresenterImpl provideInstance(g.a.a<MoreView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    return new MorePresenterImpl(viewProvider.get(), apiClientProvider.get());
  }
}
