/*
 * Builds a MovieInfoPresenterImpl from a MovieInfoView and an APIClient, each supplied by its own
 * Provider. get forwards both providers to the static provideInstance, which reads them only when
 * it runs, so every get call constructs a separate presenter. create is a static shortcut for the
 * constructor and reads neither provider at that point.
 */
package com.dralezo.flobber.module.movie;

import com.dralezo.flobber.base.APIClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MovieInfoPresenterProvider implements Factory<MovieInfoPresenterImpl> {
  private final Provider<MovieInfoView> viewProvider;

  private final Provider<APIClient> apiClientProvider;

  public MovieInfoPresenterProvider(Provider<MovieInfoView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    this.viewProvider = viewProvider;
    this.apiClientProvider = apiClientProvider;
  }

  @Override
  public MovieInfoPresenterImpl get() {
    return provideInstance(viewProvider, apiClientProvider);
  }

  public static MovieInfoPresenterProvider create(Provider<MovieInfoView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    return new MovieInfoPresenterProvider(viewProvider, apiClientProvider);
  }

  public static MovieInfoPresenterImpl provideInstance(Provider<MovieInfoView> viewProvider,
      Provider<APIClient> apiClientProvider) {
    return new MovieInfoPresenterImpl(viewProvider.get(), apiClientProvider.get());
  }
}
