/*
 * Declares the injector for DownloadActivity, marked @ActivityScoped. Its AppComponentImpl
 * subcomponent sets only the fragment dispatchers.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.download.DownloadActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface DownloadActivityComponent extends dagger.android.AndroidInjector<DownloadActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<DownloadActivity> {
  }
}
