package com.dralezo.flobber.module.main;

public final class MainActivityInjector implements f.a<MainActivity> {
  /**
   * Writes the field directly, so MainActivity must keep presenter non-private.
   */
  public static void injectPresenter(MainActivity instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }
}
