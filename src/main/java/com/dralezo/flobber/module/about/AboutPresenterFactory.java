/*
 * Dagger factory that builds AboutPresenterImpl from an AboutView and an APIClient, both of which
 * it takes from providers.
 */
package com.dralezo.flobber.module.about;

import com.dralezo.flobber.base.APIClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AboutPresenterFactory implements Factory<AboutPresenterImpl> {

    private final Provider<AboutView> viewProvider;
    private final Provider<APIClient> apiClientProvider;

    public AboutPresenterFactory(Provider<AboutView> viewProvider, Provider<APIClient> apiClientProvider) {
        this.viewProvider = viewProvider;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public AboutPresenterImpl get() {
        return newInstance(viewProvider, apiClientProvider);
    }

    public static AboutPresenterFactory create(Provider<AboutView> viewProvider,
                                               Provider<APIClient> apiClientProvider) {
        // Only stores the providers; no presenter is built until get() is called.
        return new AboutPresenterFactory(viewProvider, apiClientProvider);
    }

    public static AboutPresenterImpl newInstance(Provider<AboutView> viewProvider,
                                                 Provider<APIClient> apiClientProvider) {
        // Reads both providers on every call, so each get() constructs a separate
        // AboutPresenterImpl around whatever view and client the providers return.
        return new AboutPresenterImpl(viewProvider.get(), apiClientProvider.get());
    }
}
