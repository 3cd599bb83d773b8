/*
 * Dagger factory producing BillingPresenterImpl from a BillingView and an APIClient, each supplied
 * by a provider.
 */
package com.dralezo.flobber.module.billing;

import com.dralezo.flobber.base.APIClient;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingPresenterFactory implements Factory<BillingPresenterImpl> {

    private final Provider<BillingView> viewProvider;
    private final Provider<APIClient> apiClientProvider;

    public BillingPresenterFactory(Provider<BillingView> viewProvider,
                                   Provider<APIClient> apiClientProvider) {
        this.viewProvider = viewProvider;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public BillingPresenterImpl get() {
        return newInstance(viewProvider, apiClientProvider);
    }

    public static BillingPresenterFactory create(Provider<BillingView> viewProvider,
                                                 Provider<APIClient> apiClientProvider) {
        // Only wraps the two providers; nothing is constructed until get() is called.
        return new BillingPresenterFactory(viewProvider, apiClientProvider);
    }

    public static BillingPresenterImpl newInstance(Provider<BillingView> viewProvider,
                                                   Provider<APIClient> apiClientProvider) {
        // Both providers are read on every call, so each get() yields a new BillingPresenterImpl
        // built around the current view and client.
        return new BillingPresenterImpl(viewProvider.get(), apiClientProvider.get());
    }
}
