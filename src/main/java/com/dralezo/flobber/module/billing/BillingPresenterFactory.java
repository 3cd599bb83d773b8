package com.dralezo.flobber.module.billing;

import com.dralezo.flobber.base.APIClient;

/**
 * Builds BillingPresenterImpl from a view and an API client, each taken from its own provider.
 */
public final class BillingPresenterFactory implements f.b.c<BillingPresenterImpl> {

    private final g.a.a<BillingView> viewProvider;
    private final g.a.a<APIClient> apiClientProvider;

    public BillingPresenterFactory(g.a.a<BillingView> viewProvider,
                                   g.a.a<APIClient> apiClientProvider) {
        this.viewProvider = viewProvider;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public BillingPresenterImpl get() {
        // Every call builds a new presenter; nothing is cached between calls.
        return newInstance(viewProvider, apiClientProvider);
    }

    public static BillingPresenterFactory create(g.a.a<BillingView> viewProvider,
                                                 g.a.a<APIClient> apiClientProvider) {
        return new BillingPresenterFactory(viewProvider, apiClientProvider);
    }

    public static BillingPresenterImpl newInstance(g.a.a<BillingView> viewProvider,
                                                   g.a.a<APIClient> apiClientProvider) {
        // The providers are read only at this point, not when the factory is created.
        return new BillingPresenterImpl(viewProvider.get(), apiClientProvider.get());
    }
}
