/*
 * Declares the injector for OfflineActivity, marked @ActivityScoped. Its AppComponentImpl
 * subcomponent sets only the fragment dispatchers.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.offline.OfflineActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface OfflineActivityComponent extends dagger.android.AndroidInjector<OfflineActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<OfflineActivity> {
  }
}
