/*
 * Declares the injector for SourceActivity, marked @ActivityScoped. AppComponentImpl injects a
 * SourcePresenter built from the activity and the API client.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.source.SourceActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface SourceActivityComponent extends dagger.android.AndroidInjector<SourceActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<SourceActivity> {
  }
}
