package com.dralezo.flobber.di;

import com.dralezo.flobber.module.movie.MovieInfoActivity;
import com.eldevik.framework.dagger.ActivityScoped;

/**
 * Scoped per activity; MovieInfoActivity gets a MovieInfoPresenter built with the API client.
 */
@ActivityScoped
public interface MovieInfoActivityComponent extends dagger.android.AndroidInjector<MovieInfoActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<MovieInfoActivity> {
  }
}
