/*
 * Declares the injector for SettingsActivity, marked @ActivityScoped. Its AppComponentImpl
 * subcomponent sets only the fragment dispatchers.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.settings.SettingsActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface SettingsActivityComponent extends dagger.android.AndroidInjector<SettingsActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<SettingsActivity> {
  }
}
