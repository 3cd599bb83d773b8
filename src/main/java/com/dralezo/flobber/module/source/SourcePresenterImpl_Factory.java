/*
 * Creates SourcePresenterImpl instances for Dagger from a SourceView provider and an APIClient
 * provider. get delegates to newInstance, which calls each provider's get once and passes both
 * results to the constructor, so each get call builds a new presenter.
 */
package com.dralezo.flobber.module.source;

import com.dralezo.flobber.base.APIClient;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a SourcePresenterImpl from a SourceView and an APIClient.
 */
public final class SourcePresenterImpl_Factory implements Factory<SourcePresenterImpl> {
  private final Provider<SourceView> viewProvider;
  private final Provider<APIClient> apiClientProvider;

  public SourcePresenterImpl_Factory(
      Provider<SourceView> viewProvider, Provider<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  public static SourcePresenterImpl_Factory create(
      Provider<SourceView> viewProvider, Provider<APIClient> apiClientProvider) {
    return new SourcePresenterImpl_Factory(viewProvider, apiClientProvider);
  }

  /**
   * Resolves both providers at once, view first and then client, so the presenter receives
   * finished objects rather than providers.
   */
  public static SourcePresenterImpl newInstance(
      Provider<SourceView> viewProvider, Provider<APIClient> apiClientProvider) {
    return new SourcePresenterImpl(viewProvider.get(), apiClientProvider.get());
  }

  @Override
  public SourcePresenterImpl get() {
    return newInstance(viewProvider, apiClientProvider);
  }
}
