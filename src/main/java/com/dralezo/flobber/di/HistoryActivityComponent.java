/*
 * Declares the injector for HistoryActivity, marked @ActivityScoped. Its AppComponentImpl
 * subcomponent sets only the fragment dispatchers.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.history.HistoryActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface HistoryActivityComponent extends dagger.android.AndroidInjector<HistoryActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<HistoryActivity> {
  }
}
