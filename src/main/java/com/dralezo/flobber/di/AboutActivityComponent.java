/*
 * Declares the injector for AboutActivity, marked @ActivityScoped. AppComponentImpl subclasses its
 * Builder to seed the activity and build the subcomponent.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.about.AboutActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface AboutActivityComponent extends dagger.android.AndroidInjector<AboutActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<AboutActivity> {
  }
}
