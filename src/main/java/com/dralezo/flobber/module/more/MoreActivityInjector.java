/*
 * Sets the presenter field of a MoreActivity. injectMembers takes a presenter from the provider
 * each time it runs and hands it to the static injectPresenter, which also serves callers that
 * already hold one.
 */
package com.dralezo.flobber.module.more;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MoreActivityInjector implements MembersInjector<MoreActivity> {
    private final Provider<MorePresenter> presenterProvider;

    public MoreActivityInjector(Provider<MorePresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(MoreActivity instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(MoreActivity instance, MorePresenter presenter) {
        instance.presenter = presenter;
    }
}
