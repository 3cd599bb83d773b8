/*
 * Declares the injector for MainActivity, marked @ActivityScoped. AppComponentImpl seeds its
 * Builder and injects a MainPresenter.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.main.MainActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface MainActivityComponent extends dagger.android.AndroidInjector<MainActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<MainActivity> {
  }
}
