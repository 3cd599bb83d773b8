package com.dralezo.flobber.module.download.advanced;

public final class AdvancedActivityInjector implements f.a<AdvancedActivity> {
  /**
   * Assigns the field directly, so AdvancedActivity must keep presenter non-private.
   */
  public static void injectPresenter(AdvancedActivity instance, AdvancedPresenter presenter) {
    instance.presenter = presenter;
  }
}
