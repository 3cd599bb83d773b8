/*
 * Application base that keeps a static handle to the running instance and hands dagger-android the
 * dispatching injectors for activities and support fragments. The handle is stored in
 * attachBaseContext and again in onCreate, so getInstance returns null only before the base
 * context is attached.
 */
package com.eldevik.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.fragment.app.Fragment;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;
import dagger.android.support.HasSupportFragmentInjector;

/**
 * Root of the dagger-android graph. The subclass builds its component and injects itself, which
 * fills the two injector fields through BaseApplication_MembersInjector.
 */
public class BaseApplication extends Application
        implements HasActivityInjector, HasSupportFragmentInjector {

    private static BaseApplication instance;

    /**
     * Package-private so that code in this package, such as the members injector, can assign them;
     * both stay null until the subclass injects itself.
     */
    DispatchingAndroidInjector<Activity> activityDispatchingAndroidInjector;
    DispatchingAndroidInjector<Fragment> fragmentDispatchingAndroidInjector;

    /**
     * Set as soon as the base context is attached, so it is available before onCreate runs.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityDispatchingAndroidInjector;
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentDispatchingAndroidInjector;
    }
}
