package com.dralezo.flobber.module.download.advanced;

import com.dralezo.flobber.base.APIClient;

public final class AdvancedPresenterProvider implements f.b.c<DownloadPresenterImpl> {
  private final g.a.a<AdvancedView> viewProvider;

  private final g.a.a<APIClient> apiClientProvider;

  public AdvancedPresenterProvider(g.a.a<AdvancedView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public DownloadPresenterImpl get() {
    return provideInstance(viewProvider, apiClientProvider);
  }

  public static AdvancedPresenterProvider create(g.a.a<AdvancedView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    return new AdvancedPresenterProvider(viewProvider, apiClientProvider);
  }

  /**
   * Resolves the view first, then the API client, and builds a new presenter on every call.
   * Nothing is cached, so each get() yields a fresh instance.
   */
  public static DownloadPresenterImpl provideInstance(g.a.a<AdvancedView> viewProvider,
      g.a.a<APIClient> apiClientProvider) {
    return new DownloadPresenterImpl(viewProvider.get(), apiClientProvider.get());
  }
}
