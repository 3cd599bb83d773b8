/*
 * Dagger members injector that takes an AboutPresenter from its provider and writes it into the
 * activity's package-private presenter field.
 */
package com.dralezo.flobber.module.about;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutActivityMembersInjector implements MembersInjector<AboutActivity> {

    private final Provider<AboutPresenter> presenterProvider;

    public AboutActivityMembersInjector(Provider<AboutPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(AboutActivity instance) {
        // Calls get() on the provider for each injection, so the presenter each activity receives
        // depends on that provider's scope.
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(AboutActivity instance, AboutPresenter presenter) {
        instance.presenter = presenter;
    }
}
