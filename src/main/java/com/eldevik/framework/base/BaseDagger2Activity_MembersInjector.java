package com.eldevik.framework.base;

import androidx.fragment.app.Fragment;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.b;

import f.a;

/**
 * Injects the support and framework fragment injectors into a BaseDagger2Activity.
 */
public final class BaseDagger2Activity_MembersInjector
        implements a<BaseDagger2Activity> {

    private final g.a.a<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider;
    /**
     * Fully qualified because Fragment in this file already names the androidx class.
     */
    private final g.a.a<DispatchingAndroidInjector<android.app.Fragment>>
            frameworkFragmentInjectorProvider;

    public BaseDagger2Activity_MembersInjector(
            g.a.a<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
            g.a.a<DispatchingAndroidInjector<android.app.Fragment>> frameworkFragmentInjectorProvider) {
        this.supportFragmentInjectorProvider = supportFragmentInjectorProvider;
        this.frameworkFragmentInjectorProvider = frameworkFragmentInjectorProvider;
    }

    public static a<BaseDagger2Activity>
            create(
                    g.a.a<DispatchingAndroidInjector<Fragment>> supportFragmentInjectorProvider,
                    g.a.a<DispatchingAndroidInjector<android.app.Fragment>>
                            frameworkFragmentInjectorProvider) {
        return new BaseDagger2Activity_MembersInjector(
                supportFragmentInjectorProvider, frameworkFragmentInjectorProvider);
    }

    @Override
    public void injectMembers(BaseDagger2Activity instance) {
        // The support-library injector is passed first, then the framework one. Both providers are
        // read again on every call.
        b.b(
                instance, supportFragmentInjectorProvider.get());
        b.a(
                instance, frameworkFragmentInjectorProvider.get());
    }
}
