/*
 * Declares the injector for MoreActivity, marked @ActivityScoped. AppComponentImpl seeds its
 * Builder and injects a MorePresenter.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.more.MoreActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface MoreActivityComponent extends dagger.android.AndroidInjector<MoreActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<MoreActivity> {
  }
}
