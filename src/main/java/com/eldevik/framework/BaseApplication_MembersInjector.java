/*
 * Fills a BaseApplication's two DispatchingAndroidInjector fields, one for activities and one for
 * support fragments, from providers held by this injector. create and the constructor only store
 * the providers, and nothing is resolved until injectMembers runs. Each injectMembers call
 * resolves each provider's get once, activity first, and hands the result to the matching static
 * setter. The static setters write the fields directly, so they can also be used without an
 * injector instance.
 */
package com.eldevik.framework;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseApplication_MembersInjector implements MembersInjector<BaseApplication> {

    /**
     * Resolved on every injectMembers call, and its result becomes the application's activity
     * injector.
     */
    private final Provider<DispatchingAndroidInjector<Activity>>
            activityDispatchingAndroidInjectorProvider;
    private final Provider<DispatchingAndroidInjector<Fragment>>
            fragmentDispatchingAndroidInjectorProvider;

    public BaseApplication_MembersInjector(
            Provider<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider,
            Provider<DispatchingAndroidInjector<Fragment>>
                    fragmentDispatchingAndroidInjectorProvider) {
        this.activityDispatchingAndroidInjectorProvider = activityDispatchingAndroidInjectorProvider;
        this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    }

    public static MembersInjector<BaseApplication> create(
            Provider<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider,
            Provider<DispatchingAndroidInjector<Fragment>>
                    fragmentDispatchingAndroidInjectorProvider) {
        return new BaseApplication_MembersInjector(
                activityDispatchingAndroidInjectorProvider, fragmentDispatchingAndroidInjectorProvider);
    }

    /**
     * Calling this again replaces both fields with whatever the providers return at that time.
     */
    @Override
    public void injectMembers(BaseApplication instance) {
        injectActivityDispatchingAndroidInjector(
                instance, activityDispatchingAndroidInjectorProvider.get());
        injectFragmentDispatchingAndroidInjector(
                instance, fragmentDispatchingAndroidInjectorProvider.get());
    }

    public static void injectActivityDispatchingAndroidInjector(
            BaseApplication instance,
            DispatchingAndroidInjector<Activity> activityDispatchingAndroidInjector) {
        instance.activityDispatchingAndroidInjector = activityDispatchingAndroidInjector;
    }

    public static void injectFragmentDispatchingAndroidInjector(
            BaseApplication instance,
            DispatchingAndroidInjector<Fragment> fragmentDispatchingAndroidInjector) {
        instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjector;
    }

}
