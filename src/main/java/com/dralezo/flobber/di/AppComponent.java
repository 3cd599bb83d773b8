/*
 * Top-level component contract: the Builder takes the App, and inject(App) fills it in place.
 */
package com.dralezo.flobber.di;

import com.dralezo.flobber.App;

public interface AppComponent extends dagger.android.AndroidInjector<App> {

  void inject(App application);

  interface Builder {
    Builder app(App application);

    AppComponent build();
  }
}
