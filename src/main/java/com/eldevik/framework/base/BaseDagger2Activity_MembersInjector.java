/*
 * Injects the two fragment dispatching injectors that a BaseDagger2Activity inherits, handing the
 * field writes to DaggerAppCompatActivity_MembersInjector instead of setting fields itself. It
 * keeps one provider for androidx fragments and one for platform android.app fragments, and create
 * and the constructor only store them. Each injectMembers call resolves both providers once,
 * support first, and passes the results to the matching static setters.
 */
package com.eldevik.framework.base;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseDagger2Activity_MembersInjector
        implements MembersInjector<BaseDagger2Activity> {

    private final Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;
    /**
     * Fully qualified because the androidx import already takes the short name Fragment.
     */
    private final Provider<DispatchingAndroidInjector<android.app.Fragment>>
            frameworkFragmentInjectorProvider;

    public BaseDagger2Activity_MembersInjector(
            Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
            Provider<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    }

    public static MembersInjector<BaseDagger2Activity>
            create(
                    Provider<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
                    Provider<DispatchingAndroidInjector<android.app.Fragment>>
                            frameworkFragmentInjectorProvider) {
        return new BaseDagger2Activity_MembersInjector(
                supportFragmentInjectorProvider, frameworkFragmentInjectorProvider);
    }

    @Override
    public void injectMembers(BaseDagger2Activity instance) {
        // The two injectors are kept apart because the androidx and platform Fragment types are
        // unrelated classes.
        DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(
                instance, supportFragmentInjectorProvider.get());
        DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(
                instance, frameworkFragmentInjectorProvider.get());
    }
}
