package com.dralezo.flobber.module.billing;

/**
 * Writes the package-private presenter field, so it has to live in the same package as
 * BillingActivity.
 */
public final class BillingActivityMembersInjector implements f.a<BillingActivity> {

    public static void injectPresenter(BillingActivity instance, BillingPresenter presenter) {
        instance.presenter = presenter;
    }
}
