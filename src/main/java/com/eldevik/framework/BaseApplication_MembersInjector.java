package com.eldevik.framework;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;

import f.a;

/**
 * Fills the activity and fragment injector fields of a BaseApplication from two providers.
 */
public final class BaseApplication_MembersInjector implements a<BaseApplication> {

    private final g.a.a<DispatchingAndroidInjector<Activity>>
            activityDispatchingAndroidInjectorProvider;
    private final g.a.a<DispatchingAndroidInjector<Fragment>>
            fragmentDispatchingAndroidInjectorProvider;

    public BaseApplication_MembersInjector(
            g.a.a<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider,
            g.a.a<DispatchingAndroidInjector<Fragment>>
                    fragmentDispatchingAndroidInjectorProvider) {
        this.activityDispatchingAndroidInjectorProvider = activityDispatchingAndroidInjectorProvider;
        this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    }

    public static a<BaseApplication> create(
            g.a.a<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider,
            g.a.a<DispatchingAndroidInjector<Fragment>>
                    fragmentDispatchingAndroidInjectorProvider) {
        return new BaseApplication_MembersInjector(
                activityDispatchingAndroidInjectorProvider, fragmentDispatchingAndroidInjectorProvider);
    }

    @Override
    public void injectMembers(BaseApplication instance) {
        // Both providers are read on every injectMembers call, and the fields are overwritten each
        // time.
        injectActivityDispatchingAndroidInjector(
                instance, activityDispatchingAndroidInjectorProvider.get());
        injectFragmentDispatchingAndroidInjector(
                instance, fragmentDispatchingAndroidInjectorProvider.get());
    }

    /**
     * Static so the field can be set without creating an injector instance or any providers.
     */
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
