/*
 * Sets the presenter field of a MovieInfoActivity. injectMembers pulls a presenter from the
 * provider on every call and forwards it to the static injectPresenter, which callers with a ready
 * presenter can use directly.
 */
package com.dralezo.flobber.module.movie;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MovieInfoInjector implements MembersInjector<MovieInfoActivity> {
  private final Provider<MovieInfoPresenter> presenterProvider;

  public MovieInfoInjector(Provider<MovieInfoPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(MovieInfoActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MovieInfoActivity instance, MovieInfoPresenter presenter) {
    instance.presenter = presenter;
  }
}
