package com.dralezo.flobber.module.about;

import com.dralezo.flobber.base.APIClient;

/**
 * Builds AboutPresenterImpl from a view and an API client, each taken from its own provider.
 */
public final class AboutPresenterFactory implements f.b.c<AboutPresenterImpl> {

    private final g.a.a<AboutView> viewProvider;
    private final g.a.a<APIClient> apiClientProvider;

    public AboutPresenterFactory(g.a.a<AboutView> viewProvider, g.a.a<APIClient> apiClientProvider) {
        this.viewProvider = viewProvider;
        this.apiClientProvider = apiClientProvider;
    }

    @Override
    public AboutPresenterImpl get() {
        // Every call builds a new presenter; nothing is cached between calls.
        return newInstance(viewProvider, apiClientProvider);
    }

    public static AboutPresenterFactory create(g.a.a<AboutView> viewProvider,
                                               g.a.a<APIClient> apiClientProvider) {
        return new AboutPresenterFactory(viewProvider, apiClientProvider);
    }

    public static AboutPresenterImpl newInstance(g.a.a<AboutView> viewProvider,
                                                 g.a.a<APIClient> apiClientProvider) {
        // The providers are read only at this point, not when the factory is created.
        return new AboutPresenterImpl(viewProvider.get(), apiClientProvider.get());
    }
}
