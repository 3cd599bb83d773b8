/*
 * Builds a DownloadPresenterImpl from an AdvancedView and an APIClient, each drawn from its own
 * Provider. get hands both providers to the static provideInstance, which reads them only at that
 * moment, so each get call constructs a new presenter object. create is a static shortcut for the
 * constructor and reads neither provider.
 */
package com.dralezo.flobber.module.download.advanced;

import com.dralezo.flobber.base.APIClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdvancedPresenterProvider implements Factory<DownloadPresenterImpl> {
  private final Provider<AdvancedView> viewProvider;

  private final Provider<APIClient> apiClientProvider;

  public AdvancedPresenterProvider(Provider<AdvancedView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public DownloadPresenterImpl get() {
    return provideInstance(viewProvider, apiClientProvider);
  }

  public static AdvancedPresenterProvider create(Provider<AdvancedView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    return new AdvancedPresenterProvider(viewProvider, apiClientProvider);
  }

  public static DownloadPresenterImpl provideInstance(Provider<AdvancedView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    return new DownloadPresenterImpl(viewProvider.get(), apiClientProvider.get());
  }
}
