package com.eldevik.framework.base;

import dagger.android.support.DaggerAppCompatActivity;

/**
 * Activities on this base are injected in onCreate by the application's activity injector.
 */
public abstract class BaseDagger2Activity extends DaggerAppCompatActivity {
}
