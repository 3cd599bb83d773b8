package com.dralezo.flobber.module.movie;

public final class MovieInfoInjector implements f.a<MovieInfoActivity> {
  /**
   * Field injection; MovieInfoActivity must keep presenter non-private.
   */
  public static void injectPresenter(MovieInfoActivity instance, MovieInfoPresenter2 presenter) {
    instance.presenter = presenter;
  }
}
