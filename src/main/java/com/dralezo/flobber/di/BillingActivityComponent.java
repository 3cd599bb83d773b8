/*
 * Declares the injector for BillingActivity, marked @ActivityScoped. AppComponentImpl seeds its
 * Builder and injects a BillingPresenter.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.module.billing.BillingActivity;
import com.eldevik.framework.dagger.ActivityScoped;

@ActivityScoped
public interface BillingActivityComponent extends dagger.android.AndroidInjector<BillingActivity> {
  abstract class Builder extends dagger.android.AndroidInjector.Builder<BillingActivity> {
  }
}
