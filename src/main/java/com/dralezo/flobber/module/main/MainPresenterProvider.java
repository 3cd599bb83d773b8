/*
 * Builds a HomePresenter from a MainView and an APIClient taken from two Providers. get forwards
 * both providers to the static provideInstance, which reads them only when called, so every get
 * constructs a new HomePresenter. create is a static shortcut for the constructor and reads
 * neither provider.
 */
package com.dralezo.flobber.module.main;

import com.dralezo.flobber.base.APIClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainPresenterProvider implements Factory<HomePresenter> {
  private final Provider<MainView> viewProvider;

  private final Provider<APIClient> apiClientProvider;

  public MainPresenterProvider(Provider<MainView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public HomePresenter get() {
    return provideInstance(viewProvider, apiClientProvider);
  }

  public static MainPresenterProvider create(Provider<MainView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    return new MainPresenterProvider(viewProvider, apiClientProvider);
  }

  public static HomePresenter provideInstance(Provider<MainView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    return new HomePresenter(viewProvider.get(), apiClientProvider.get());
  }
}
