/*
 * Sets the presenter field of an AdvancedActivity. injectMembers asks the provider for a presenter
 * on every call and passes it to the static injectPresenter, which callers can also use directly
 * when they already hold a presenter.
 */
package com.dralezo.flobber.module.download.advanced;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AdvancedActivityInjector implements MembersInjector<AdvancedActivity> {
  private final Provider<AdvancedPresenter> presenterProvider;

  public AdvancedActivityInjector(Provider<AdvancedPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(AdvancedActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(AdvancedActivity instance, AdvancedPresenter presenter) {
    instance.presenter = presenter;
  }
}
