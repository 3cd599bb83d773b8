/*
 * Builds a MorePresenterImpl from a MoreView and an APIClient held in two Providers. get passes
 * both to the static provideInstance, which calls each provider's get only then, so each call
 * returns a newly constructed presenter. create is a static shortcut for the constructor and reads
 * neither provider.
 */
package com.dralezo.flobber.module.more;

import com.dralezo.flobber.base.APIClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MorePresenterProvider implements Factory<MorePresenterImpl> {
  private final Provider<MoreView> viewProvider;

  private final Provider<APIClient> apiClientProvider;

  public MorePresenterProvider(Provider<MoreView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public MorePresenterImpl get() {
    return provideInstance(viewProvider, apiClientProvider);
  }

  public static MorePresenterProvider create(Provider<MoreView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    return new MorePresenterProvider(viewProvider, apiClientProvider);
  }

  public static MorePresenterImpl provideInstance(Provider<MoreView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    return new MorePresenterImpl(viewProvider.get(), apiClientProvider.get());
  }
}
