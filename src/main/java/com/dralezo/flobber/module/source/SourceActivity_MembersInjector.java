/*
 * Assigns a SourcePresenter to a SourceActivity's presenter field through the static
 * injectPresenter, while injectMembers itself sets nothing.
 */
package com.dralezo.flobber.module.source;

import dagger.MembersInjector;

public final class SourceActivity_MembersInjector implements MembersInjector<SourceActivity> {
  @Override
  public void injectMembers(SourceActivity instance) {
  }

  public static void injectPresenter(SourceActivity instance, SourcePresenter presenter) {
    instance.presenter = presenter;
  }
}
