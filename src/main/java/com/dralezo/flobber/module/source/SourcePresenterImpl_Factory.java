package com.dralezo.flobber.module.source;

import com.dralezo.flobber.base.APIClient;

/**
 * Builds a SourcePresenter2 from a SourceView and an APIClient.
 */
public final class SourcePresenterImpl_Factory implements f.b.c<SourcePresenter2> {
  private final g.a.a<SourceView> viewProvider;
  private final g.a.a<APIClient> apiClientProvider;

  public SourcePresenterImpl_Factory(
      g.a.a<SourceView> viewProvider, g.a.a<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  public static SourcePresenterImpl_Factory create(
      g.a.a<SourceView> viewProvider, g.a.a<APIClient> apiClientProvider) {
    return new SourcePresenterImpl_Factory(viewProvider, apiClientProvider);
  }

  public static SourcePresenter2 newInstance(
      g.a.a<SourceView> viewProvider, g.a.a<APIClient> apiClientProvider) {
    // Each call reads both providers again, so whether instances are shared depends on the
    // providers.
    return new SourcePresenter2(viewProvider.get(), apiClientProvider.get());
  }

  @Override
  public SourcePresenter2 get() {
    return newInstance(viewProvider, apiClientProvider);
  }
}
