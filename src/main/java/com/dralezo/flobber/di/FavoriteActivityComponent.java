/*
 * Declares the injector for FavoriteActivity, marked @ActivityScoped. Its AppComponentImpl
 * subcomponent sets only the fragment dispatchers.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.favorite.FavoriteActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface FavoriteActivityComponent extends dagger.android.AndroidInjector<FavoriteActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<FavoriteActivity> {
  }
}
