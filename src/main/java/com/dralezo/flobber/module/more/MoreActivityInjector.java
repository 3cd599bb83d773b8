package com.dralezo.flobber.module.more;

public final class MoreActivityInjector implements f.a<MoreActivity> {
    /**
     * Assigns the field directly, so MoreActivity must keep presenter non-private.
     */
    public static void injectPresenter(MoreActivity instance, MorePresenter presenter) {
        instance.presenter = presenter;
    }
}
