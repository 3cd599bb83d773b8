package com.dralezo.flobber.e;

import com.dralezo.flobber.App;

public interface AppComponent extends dagger.android.b<App> {

  void a(App application);

  /**
   * build() throws IllegalStateException unless app() has supplied the App first.
   */
  interface Builder {
    Builder app(App application);

    AppComponent build();
  }
}
