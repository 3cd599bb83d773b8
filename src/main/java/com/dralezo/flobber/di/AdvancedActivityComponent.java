/*
 * Declares the injector for AdvancedActivity, marked @ActivityScoped. Its Builder is subclassed in
 * AppComponentImpl, whose subcomponent injects an AdvancedPresenter.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.download.advanced.AdvancedActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface AdvancedActivityComponent extends dagger.android.AndroidInjector<AdvancedActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<AdvancedActivity> {
  }
}
