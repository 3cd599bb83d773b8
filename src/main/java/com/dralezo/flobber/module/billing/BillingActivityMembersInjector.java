/*
 * Dagger members injector that fetches a BillingPresenter from its provider and assigns it to the
 * activity's package-private presenter field.
 */
package com.dralezo.flobber.module.billing;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BillingActivityMembersInjector implements MembersInjector<BillingActivity> {

    private final Provider<BillingPresenter> presenterProvider;

    public BillingActivityMembersInjector(Provider<BillingPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(BillingActivity instance) {
        // Each injection calls get() again, so whether activities share a presenter depends on the
        // provider's scope.
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(BillingActivity instance, BillingPresenter presenter) {
        instance.presenter = presenter;
    }
}
