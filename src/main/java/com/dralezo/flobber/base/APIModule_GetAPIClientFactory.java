/*
 * Dagger Factory that supplies APIClient. get() takes the App from its provider and hands it to
 * APIModule.getAPIClient.
 */
package com.dralezo.flobber.base;

import com.dralezo.flobber.App;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class APIModule_GetAPIClientFactory implements Factory<APIClient> {
  /**
   * Read on each get(), only to pass the App to APIModule.
   */
  private final Provider<App> applicationProvider;

  public APIModule_GetAPIClientFactory(Provider<App> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public APIClient get() {
    return provideInstance(applicationProvider);
  }

  public static APIClient provideInstance(Provider<App> applicationProvider) {
    return proxyGetAPIClient(applicationProvider.get());
  }

  public static APIModule_GetAPIClientFactory create(Provider<App> applicationProvider) {
    return new APIModule_GetAPIClientFactory(applicationProvider);
  }

  /**
   * APIModule builds the client once, so every get() returns the same instance.
   */
  public static APIClient proxyGetAPIClient(App application) {
    // checkNotNull throws NullPointerException with this message if null comes back. getAPIClient
    // always returns the built client.
    return Preconditions.checkNotNull(
        APIModule.getAPIClient(application),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
