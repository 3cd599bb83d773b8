package com.dralezo.flobber.module.source;

import f.a;

public final class SourceActivity_MembersInjector implements a<SourceActivity> {
  @Override
  public void injectMembers(SourceActivity instance) {
  }

  /**
   * Static setter so callers can assign the presenter field directly.
   */
  public static void injectPresenter(SourceActivity instance, SourcePresenter presenter) {
    instance.presenter = presenter;
  }
}
