package com.dralezo.flobber.module.about;

/**
 * Writes the package-private presenter field, so it has to live in the same package as
 * AboutActivity.
 */
public final class AboutActivityMembersInjector implements f.a<AboutActivity> {

    public static void injectPresenter(AboutActivity instance, AboutPresenter presenter) {
        instance.presenter = presenter;
    }
}
