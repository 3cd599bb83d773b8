package com.dralezo.flobber.e;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.dralezo.flobber.App;
import com.dralezo.flobber.base.APIModule_GetAPIClientFactory;
import com.dralezo.flobber.module.about.AboutActivity;
import com.dralezo.flobber.module.about.AboutActivityMembersInjector;
import com.dralezo.flobber.module.about.AboutPresenter;
import com.dralezo.flobber.module.about.AboutPresenterFactory;
import com.dralezo.flobber.module.about.AboutView;
import com.dralezo.flobber.module.billing.BillingActivity;
import com.dralezo.flobber.module.billing.BillingActivityMembersInjector;
import com.dralezo.flobber.module.billing.BillingPresenter;
import com.dralezo.flobber.module.billing.BillingPresenterFactory;
import com.dralezo.flobber.module.billing.BillingView;
import com.dralezo.flobber.module.download.DownloadActivity;
import com.dralezo.flobber.module.download.advanced.AdvancedActivity;
import com.dralezo.flobber.module.download.advanced.AdvancedActivityInjector;
import com.dralezo.flobber.module.download.advanced.AdvancedPresenter;
import com.dralezo.flobber.module.download.advanced.AdvancedPresenterProvider;
import com.dralezo.flobber.module.download.advanced.AdvancedView;
import com.dralezo.flobber.module.favorite.FavoriteActivity;
import com.dralezo.flobber.module.history.HistoryActivity;
import com.dralezo.flobber.module.main.MainActivity;
import com.dralezo.flobber.module.main.MainActivityInjector;
import com.dralezo.flobber.module.main.MainPresenter;
import com.dralezo.flobber.module.main.MainPresenterProvider;
import com.dralezo.flobber.module.main.MainView;
import com.dralezo.flobber.module.more.MoreActivity;
import com.dralezo.flobber.module.more.MoreActivityInjector;
import com.dralezo.flobber.module.more.MorePresenter;
import com.dralezo.flobber.module.more.MorePresenterProvider;
import com.dralezo.flobber.module.more.MoreView;
import com.dralezo.flobber.module.movie.MovieInfoActivity;
import com.dralezo.flobber.module.movie.MovieInfoInjector;
import com.dralezo.flobber.module.movie.MovieInfoPresenter2;
import com.dralezo.flobber.module.movie.MovieInfoPresenterProvider;
import com.dralezo.flobber.module.movie.MovieInfoView;
import com.dralezo.flobber.module.offline.OfflineActivity;
import com.dralezo.flobber.module.settings.SettingsActivity;
import com.dralezo.flobber.module.source.SourceActivity;
import com.dralezo.flobber.module.source.SourceActivity_MembersInjector;
import com.dralezo.flobber.module.source.SourcePresenter;
import com.dralezo.flobber.module.source.SourcePresenterImpl_Factory;
import com.dralezo.flobber.module.source.SourceView;
import com.eldevik.framework.BaseApplication_MembersInjector;

import dagger.android.DispatchingAndroidInjector;

import java.util.Collections;
import java.util.Map;

/**
 * Root component, built once from an App. It holds one builder supplier per activity and the API
 * client provider that every presenter-bearing activity subcomponent shares.
 */
public final class AppComponentImpl implements AppComponent {
  /**
   * Each builder supplier returns a new builder on every get(), so every activity instance gets
   * its own subcomponent and its own presenter.
   */
  private g.a.a<MainActivityComponent.Builder> mainActivitySubcomponentBuilderProvider;

  private g.a.a<MovieInfoActivityComponent.Builder> movieInfoActivitySubcomponentBuilderProvider;

  private g.a.a<OfflineActivityComponent.Builder> offlineActivitySubcomponentBuilderProvider;

  private g.a.a<DownloadActivityComponent.Builder> downloadActivitySubcomponentBuilderProvider;

  private g.a.a<HistoryActivityComponent.Builder> historyActivitySubcomponentBuilderProvider;

  private g.a.a<FavoriteActivityComponent.Builder> favoriteActivitySubcomponentBuilderProvider;

  private g.a.a<MoreActivityComponent.Builder> moreActivitySubcomponentBuilderProvider;

  private g.a.a<AboutActivityComponent.Builder> aboutActivitySubcomponentBuilderProvider;

  private g.a.a<AdvancedActivityComponent.Builder>
      advancedActivitySubcomponentBuilderProvider;

  private g.a.a<BillingActivityComponent.Builder> billingActivitySubcomponentBuilderProvider;

  private g.a.a<SourceActivityComponent.Builder> sourceActivitySubcomponentBuilderProvider;

  private g.a.a<SettingsActivityComponent.Builder>
      settingsActivitySubcomponentBuilderProvider;

  private g.a.a<App> applicationProvider;

  /**
   * Shared by all activity subcomponents through AppComponentImpl.this. It is created from
   * applicationProvider, so it is assigned after that field in initialize.
   */
  private APIModule_GetAPIClientFactory apiClientProvider;

  /**
   * build() has already rejected a missing App, so initialize can read appComponentBuilder.app
   * directly.
   */
  private AppComponentImpl(AppComponentBuilder appComponentBuilder) {
    initialize(appComponentBuilder);
  }
  
  public static AppComponent.Builder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Builds a new dispatcher on each call. injectApp calls it once per injection of the App.
   */
  private DispatchingAndroidInjector<Activity> activityInjector() {
    return dagger.android.c.a(activityInjectorMap());
  }

  /**
   * No fragment bindings exist at application level, so the map is empty. Every activity
   * subcomponent also reuses this for its androidx Fragment injector.
   */
  private DispatchingAndroidInjector<Fragment> fragmentInjector() {
    return dagger.android.c.a(Collections.<Class<? extends Fragment>, g.a.a<dagger.android.b.b_2<? extends Fragment>>>emptyMap());
  }

  private Map<Class<? extends Activity>, g.a.a<dagger.android.b.b_2<? extends Activity>>>
      activityInjectorMap() {
    // The 12 passed first equals the twelve .c entries chained after it. Adding an activity needs
    // a builder field, a supplier in initialize and an entry here, with the count kept in step. An
    // activity missing from this map gets no subcomponent from this dispatcher. The raw (g.a.a)
    // casts let each typed builder supplier fit the map's wildcard value type.
    return f.b.e_2.<Class<? extends Activity>, g.a.a<dagger.android.b.b_2<? extends Activity>>>b(12).c(MainActivity.class, (g.a.a) mainActivitySubcomponentBuilderProvider).c(MovieInfoActivity.class, (g.a.a) movieInfoActivitySubcomponentBuilderProvider).c(OfflineActivity.class, (g.a.a) offlineActivitySubcomponentBuilderProvider).c(DownloadActivity.class, (g.a.a) downloadActivitySubcomponentBuilderProvider).c(HistoryActivity.class, (g.a.a) historyActivitySubcomponentBuilderProvider).c(FavoriteActivity.class, (g.a.a) favoriteActivitySubcomponentBuilderProvider).c(MoreActivity.class, (g.a.a) moreActivitySubcomponentBuilderProvider).c(AboutActivity.class, (g.a.a) aboutActivitySubcomponentBuilderProvider).c(AdvancedActivity.class, (g.a.a) advancedActivitySubcomponentBuilderProvider).c(BillingActivity.class, (g.a.a) billingActivitySubcomponentBuilderProvider).c(SourceActivity.class, (g.a.a) sourceActivitySubcomponentBuilderProvider).c(SettingsActivity.class, (g.a.a) settingsActivitySubcomponentBuilderProvider).a();
  }

  /**
   * Order matters: applicationProvider must be set before apiClientProvider, because create reads
   * it. The builder suppliers only construct inner builders when get() runs, so they can be
   * assigned in any order.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppComponentBuilder appComponentBuilder) {
    // No caching: each get() call creates a fresh builder, so builder state never leaks between
    // activities.
    this.mainActivitySubcomponentBuilderProvider = new g.a.a<MainActivityComponent.Builder>() {
      @Override
      public MainActivityComponent.Builder get() {
        return new MainActivitySubcomponentBuilder();
      }
    };

    this.movieInfoActivitySubcomponentBuilderProvider = new g.a.a<MovieInfoActivityComponent.Builder>() {
      @Override
      public MovieInfoActivityComponent.Builder get() {
        return new MovieInfoActivitySubcomponentBuilder();
      }
    };

    this.offlineActivitySubcomponentBuilderProvider = new g.a.a<OfflineActivityComponent.Builder>() {
      @Override
      public OfflineActivityComponent.Builder get() {
        return new OfflineActivitySubcomponentBuilder();
      }
    };

    this.downloadActivitySubcomponentBuilderProvider = new g.a.a<DownloadActivityComponent.Builder>() {
      @Override
      public DownloadActivityComponent.Builder get() {
        return new DownloadActivitySubcomponentBuilder();
      }
    };

    this.historyActivitySubcomponentBuilderProvider = new g.a.a<HistoryActivityComponent.Builder>() {
      @Override
      public HistoryActivityComponent.Builder get() {
        return new HistoryActivitySubcomponentBuilder();
      }
    };

    this.favoriteActivitySubcomponentBuilderProvider = new g.a.a<FavoriteActivityComponent.Builder>() {
      @Override
      public FavoriteActivityComponent.Builder get() {
        return new FavoriteActivitySubcomponentBuilder();
      }
    };

    this.moreActivitySubcomponentBuilderProvider = new g.a.a<MoreActivityComponent.Builder>() {
      @Override
      public MoreActivityComponent.Builder get() {
        return new MoreActivitySubcomponentBuilder();
      }
    };

    this.aboutActivitySubcomponentBuilderProvider = new g.a.a<AboutActivityComponent.Builder>() {
      @Override
      public AboutActivityComponent.Builder get() {
        return new AboutActivitySubcomponentBuilder();
      }
    };

    this.advancedActivitySubcomponentBuilderProvider = new g.a.a<AdvancedActivityComponent.Builder>() {
      @Override
      public AdvancedActivityComponent.Builder get() {
        return new AdvancedActivitySubcomponentBuilder();
      }
    };

    this.billingActivitySubcomponentBuilderProvider = new g.a.a<BillingActivityComponent.Builder>() {
      @Override
      public BillingActivityComponent.Builder get() {
        return new BillingActivitySubcomponentBuilder();
      }
    };

    this.sourceActivitySubcomponentBuilderProvider = new g.a.a<SourceActivityComponent.Builder>() {
      @Override
      public SourceActivityComponent.Builder get() {
        return new SourceActivitySubcomponentBuilder();
      }
    };

    this.settingsActivitySubcomponentBuilderProvider = new g.a.a<SettingsActivityComponent.Builder>() {
      @Override
      public SettingsActivityComponent.Builder get() {
        return new SettingsActivitySubcomponentBuilder();
      }
    };

    // Wraps the App that build() already checked is not null.
    this.applicationProvider = f.b.d_2.a(appComponentBuilder.app);

    // Reads applicationProvider assigned on the line above; moving this line earlier would pass
    // null.
    this.apiClientProvider = APIModule_GetAPIClientFactory.create(applicationProvider);
  }

  /**
   * Sets both dispatching injectors on the application so the activity injector map above can be
   * used for later activity injection.
   */
  private App injectApp(App application) {
    BaseApplication_MembersInjector.injectActivityDispatchingAndroidInjector(application, activityInjector());
    BaseApplication_MembersInjector.injectFragmentDispatchingAndroidInjector(application, fragmentInjector());
    return application;
  }

  /**
   * Entry point for injecting the App. It returns nothing; the injection happens by side effect on
   * the argument.
   */
  @Override
  public void a(App application) {
    injectApp(application);
  }

  /**
   * c() stores the activity, and b() throws IllegalStateException if c() never ran. The same
   * pattern repeats for every activity builder below.
   */
  private final class MainActivitySubcomponentBuilder extends MainActivityComponent.Builder {
    private MainActivity activity;

    @Override
    public MainActivityComponent b() {
      // The activity must be present because the subcomponent's initialize reads builder.activity.
      if (activity == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void c(MainActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (MainActivity) arg0;
    }
  }

  private final class MovieInfoActivitySubcomponentBuilder extends MovieInfoActivityComponent.Builder {
    private MovieInfoActivity activity;

    @Override
    public MovieInfoActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(MovieInfoActivity.class.getCanonicalName() + " must be set");
      }
      return new MovieInfoActivitySubcomponentImpl(this);
    }

    @Override
    public void c(MovieInfoActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (MovieInfoActivity) arg0;
    }
  }

  private final class OfflineActivitySubcomponentBuilder extends OfflineActivityComponent.Builder {
    private OfflineActivity activity;

    @Override
    public OfflineActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(OfflineActivity.class.getCanonicalName() + " must be set");
      }
      return new OfflineActivitySubcomponentImpl(this);
    }

    @Override
    public void c(OfflineActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (OfflineActivity) arg0;
    }
  }

  private final class DownloadActivitySubcomponentBuilder extends DownloadActivityComponent.Builder {
    private DownloadActivity activity;

    @Override
    public DownloadActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(DownloadActivity.class.getCanonicalName() + " must be set");
      }
      return new DownloadActivitySubcomponentImpl(this);
    }

    @Override
    public void c(DownloadActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (DownloadActivity) arg0;
    }
  }

  private final class HistoryActivitySubcomponentBuilder extends HistoryActivityComponent.Builder {
    private HistoryActivity activity;

    @Override
    public HistoryActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(HistoryActivity.class.getCanonicalName() + " must be set");
      }
      return new HistoryActivitySubcomponentImpl(this);
    }

    @Override
    public void c(HistoryActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (HistoryActivity) arg0;
    }
  }

  private final class FavoriteActivitySubcomponentBuilder extends FavoriteActivityComponent.Builder {
    private FavoriteActivity activity;

    @Override
    public FavoriteActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(FavoriteActivity.class.getCanonicalName() + " must be set");
      }
      return new FavoriteActivitySubcomponentImpl(this);
    }

    @Override
    public void c(FavoriteActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (FavoriteActivity) arg0;
    }
  }

  private final class MoreActivitySubcomponentBuilder extends MoreActivityComponent.Builder {
    private MoreActivity activity;

    @Override
    public MoreActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(MoreActivity.class.getCanonicalName() + " must be set");
      }
      return new MoreActivitySubcomponentImpl(this);
    }

    @Override
    public void c(MoreActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (MoreActivity) arg0;
    }
  }

  private final class AboutActivitySubcomponentBuilder extends AboutActivityComponent.Builder {
    private AboutActivity activity;

    @Override
    public AboutActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(AboutActivity.class.getCanonicalName() + " must be set");
      }
      return new AboutActivitySubcomponentImpl(this);
    }

    @Override
    public void c(AboutActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (AboutActivity) arg0;
    }
  }

  private final class AdvancedActivitySubcomponentBuilder extends AdvancedActivityComponent.Builder {
    private AdvancedActivity activity;

    @Override
    public AdvancedActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(AdvancedActivity.class.getCanonicalName() + " must be set");
      }
      return new AdvancedActivitySubcomponentImpl(this);
    }

    @Override
    public void c(AdvancedActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (AdvancedActivity) arg0;
    }
  }

  private final class BillingActivitySubcomponentBuilder extends BillingActivityComponent.Builder {
    private BillingActivity activity;

    @Override
    public BillingActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(BillingActivity.class.getCanonicalName() + " must be set");
      }
      return new BillingActivitySubcomponentImpl(this);
    }

    @Override
    public void c(BillingActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (BillingActivity) arg0;
    }
  }

  private final class SourceActivitySubcomponentBuilder extends SourceActivityComponent.Builder {
    private SourceActivity activity;

    @Override
    public SourceActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(SourceActivity.class.getCanonicalName() + " must be set");
      }
      return new SourceActivitySubcomponentImpl(this);
    }

    @Override
    public void c(SourceActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (SourceActivity) arg0;
    }
  }

  private final class SettingsActivitySubcomponentBuilder extends SettingsActivityComponent.Builder {
    private SettingsActivity activity;

    @Override
    public SettingsActivityComponent b() {
      if (activity == null) {
        throw new IllegalStateException(SettingsActivity.class.getCanonicalName() + " must be set");
      }
      return new SettingsActivitySubcomponentImpl(this);
    }

    @Override
    public void c(SettingsActivity arg0) {
      f.b.f_2.a(arg0);
      this.activity = (SettingsActivity) arg0;
    }
  }

  /**
   * Static because it exists before any AppComponentImpl instance. app() only delegates to setApp,
   * so both paths apply the same handling before storing the App.
   */
  private static final class AppComponentBuilder implements AppComponent.Builder {
    private App app;

    @Override
    public AppComponent.Builder app(App application) {
      setApp(application);
      return this;
    }

    public AppComponentBuilder setApp(App application) {
      f.b.f_2.a(application);
      this.app = (App) application;
      return this;
    }

    @Override
    public AppComponent build() {
      // Guards AppComponentImpl.initialize, which reads app without checking it again.
      if (app == null) {
        throw new IllegalStateException(App.class.getCanonicalName() + " must be set");
      }
      return new AppComponentImpl(this);
    }

  }

  /**
   * One instance per MainActivity. Despite their names, presenterProvider is typed to MainView,
   * and injectorProvider yields the MainPresenter.
   */
  private final class MainActivitySubcomponentImpl implements MainActivityComponent {
    private g.a.a<MainActivity> activityProvider;

    private g.a.a<MainView> presenterProvider;

    private g.a.a<MainPresenter> injectorProvider;

    private MainPresenterProvider presenterFactory;

    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    /**
     * Order matters: each provider is built from the one assigned before it. The activity comes
     * first, then the view derived from it, then the presenter from the view and the outer API
     * client.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final MainActivitySubcomponentBuilder builder) {
      this.activityProvider = f.b.d_2.a(builder.activity);

      // The raw cast lets the MainActivity provider stand in for a MainView provider. The activity
      // must therefore be a MainView when the presenter reads it.
      this.presenterProvider = f.b.b.a((g.a.a) activityProvider);

      // Also keeps the created MainPresenterProvider in presenterFactory. The presenter depends on
      // the view and the application-level API client.
      this.injectorProvider = f.b.b.a((g.a.a) (presenterFactory = MainPresenterProvider.create(presenterProvider, AppComponentImpl.this.apiClientProvider)));
    }

    /**
     * Framework android.app.Fragment injector for this activity. Its map is empty, so it has no
     * bindings.
     */
    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Passes the app-level androidx Fragment injector and this subcomponent's android.app.Fragment
     * injector. The presenter is requested only after initialize has captured the activity.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      MainActivityInjector.injectPresenter(instance, injectorProvider.get());
      return instance;
    }

    /**
     * Entry point; injection happens by side effect on the given activity.
     */
    @Override
    public void a(MainActivity arg0) {
      injectMainActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. presenterProvider is typed to MovieInfoView, and
   * injectorProvider yields MovieInfoPresenter2.
   */
  private final class MovieInfoActivitySubcomponentImpl implements MovieInfoActivityComponent {
    private g.a.a<MovieInfoActivity> activityProvider;

    private g.a.a<MovieInfoView> presenterProvider;

    private g.a.a<MovieInfoPresenter2> injectorProvider;

    private MovieInfoPresenterProvider presenterFactory;

    private MovieInfoActivitySubcomponentImpl(MovieInfoActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MovieInfoActivitySubcomponentBuilder builder) {
      this.activityProvider = f.b.d_2.a(builder.activity);

      // The MovieInfoActivity must be a MovieInfoView for this raw cast to hold when the presenter
      // reads it.
      this.presenterProvider = f.b.b.a((g.a.a) activityProvider);

      this.injectorProvider = f.b.b.a((g.a.a) (presenterFactory = MovieInfoPresenterProvider.create(presenterProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Both fragment injectors are set before the presenter is injected.
     */
    private MovieInfoActivity injectMovieInfoActivity(MovieInfoActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      MovieInfoInjector.injectPresenter(instance, injectorProvider.get());
      return instance;
    }

    @Override
    public void a(MovieInfoActivity arg0) {
      injectMovieInfoActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the constructor ignores the builder. The activity set on the
   * builder only passes the null check in b().
   */
  private final class OfflineActivitySubcomponentImpl implements OfflineActivityComponent {
    private OfflineActivitySubcomponentImpl(OfflineActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Only the fragment injectors are set; OfflineActivity receives no presenter.
     */
    private OfflineActivity injectOfflineActivity(OfflineActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void a(OfflineActivity arg0) {
      injectOfflineActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the builder's activity is used only for the null check in b().
   */
  private final class DownloadActivitySubcomponentImpl implements DownloadActivityComponent {
    private DownloadActivitySubcomponentImpl(DownloadActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Only the fragment injectors are set; DownloadActivity receives no presenter.
     */
    private DownloadActivity injectDownloadActivity(DownloadActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void a(DownloadActivity arg0) {
      injectDownloadActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the builder's activity is used only for the null check in b().
   */
  private final class HistoryActivitySubcomponentImpl implements HistoryActivityComponent {
    private HistoryActivitySubcomponentImpl(HistoryActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Only the fragment injectors are set; HistoryActivity receives no presenter.
     */
    private HistoryActivity injectHistoryActivity(HistoryActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void a(HistoryActivity arg0) {
      injectHistoryActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the builder's activity is used only for the null check in b().
   */
  private final class FavoriteActivitySubcomponentImpl implements FavoriteActivityComponent {
    private FavoriteActivitySubcomponentImpl(FavoriteActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Only the fragment injectors are set; FavoriteActivity receives no presenter.
     */
    private FavoriteActivity injectFavoriteActivity(FavoriteActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void a(FavoriteActivity arg0) {
      injectFavoriteActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. presenterProvider is typed to MoreView, and
   * injectorProvider yields MorePresenter.
   */
  private final class MoreActivitySubcomponentImpl implements MoreActivityComponent {
    private g.a.a<MoreActivity> activityProvider;

    private g.a.a<MoreView> presenterProvider;

    private g.a.a<MorePresenter> injectorProvider;

    private MorePresenterProvider presenterFactory;

    private MoreActivitySubcomponentImpl(MoreActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MoreActivitySubcomponentBuilder builder) {
      this.activityProvider = f.b.d_2.a(builder.activity);

      // The MoreActivity must be a MoreView for this raw cast to hold when the presenter reads it.
      this.presenterProvider = f.b.b.a((g.a.a) activityProvider);

      this.injectorProvider = f.b.b.a((g.a.a) (presenterFactory = MorePresenterProvider.create(presenterProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Both fragment injectors are set before the presenter is injected.
     */
    private MoreActivity injectMoreActivity(MoreActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      MoreActivityInjector.injectPresenter(instance, injectorProvider.get());
      return instance;
    }

    @Override
    public void a(MoreActivity arg0) {
      injectMoreActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. presenterProvider is typed to AboutView, and
   * injectorProvider yields AboutPresenter.
   */
  private final class AboutActivitySubcomponentImpl implements AboutActivityComponent {
    private g.a.a<AboutActivity> activityProvider;

    private g.a.a<AboutView> presenterProvider;

    private g.a.a<AboutPresenter> injectorProvider;

    private AboutPresenterFactory presenterFactory;

    private AboutActivitySubcomponentImpl(AboutActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AboutActivitySubcomponentBuilder builder) {
      this.activityProvider = f.b.d_2.a(builder.activity);

      // The AboutActivity must be an AboutView for this raw cast to hold when the presenter reads
      // it.
      this.presenterProvider = f.b.b.a((g.a.a) activityProvider);

      this.injectorProvider = f.b.b.a((g.a.a) (presenterFactory = AboutPresenterFactory.create(presenterProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Both fragment injectors are set before the presenter is injected.
     */
    private AboutActivity injectAboutActivity(AboutActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      AboutActivityMembersInjector.injectPresenter(instance, injectorProvider.get());
      return instance;
    }

    @Override
    public void a(AboutActivity arg0) {
      injectAboutActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. presenterProvider is typed to AdvancedView, and
   * injectorProvider yields AdvancedPresenter.
   */
  private final class AdvancedActivitySubcomponentImpl implements AdvancedActivityComponent {
    private g.a.a<AdvancedActivity> activityProvider;

    private g.a.a<AdvancedView> presenterProvider;

    private g.a.a<AdvancedPresenter> injectorProvider;

    private AdvancedPresenterProvider presenterFactory;

    private AdvancedActivitySubcomponentImpl(AdvancedActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AdvancedActivitySubcomponentBuilder builder) {
      this.activityProvider = f.b.d_2.a(builder.activity);

      // The AdvancedActivity must be an AdvancedView for this raw cast to hold when the presenter
      // reads it.
      this.presenterProvider = f.b.b.a((g.a.a) activityProvider);

      this.injectorProvider = f.b.b.a((g.a.a) (presenterFactory = AdvancedPresenterProvider.create(presenterProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Both fragment injectors are set before the presenter is injected.
     */
    private AdvancedActivity injectAdvancedActivity(AdvancedActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      AdvancedActivityInjector.injectPresenter(instance, injectorProvider.get());
      return instance;
    }

    @Override
    public void a(AdvancedActivity arg0) {
      injectAdvancedActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. presenterProvider is typed to BillingView, and
   * injectorProvider yields BillingPresenter.
   */
  private final class BillingActivitySubcomponentImpl implements BillingActivityComponent {
    private g.a.a<BillingActivity> activityProvider;

    private g.a.a<BillingView> presenterProvider;

    private g.a.a<BillingPresenter> injectorProvider;

    private BillingPresenterFactory presenterFactory;

    private BillingActivitySubcomponentImpl(BillingActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final BillingActivitySubcomponentBuilder builder) {
      this.activityProvider = f.b.d_2.a(builder.activity);

      // The BillingActivity must be a BillingView for this raw cast to hold when the presenter
      // reads it.
      this.presenterProvider = f.b.b.a((g.a.a) activityProvider);

      this.injectorProvider = f.b.b.a((g.a.a) (presenterFactory = BillingPresenterFactory.create(presenterProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Both fragment injectors are set before the presenter is injected.
     */
    private BillingActivity injectBillingActivity(BillingActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      BillingActivityMembersInjector.injectPresenter(instance, injectorProvider.get());
      return instance;
    }

    @Override
    public void a(BillingActivity arg0) {
      injectBillingActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. Here the factory is SourcePresenterImpl_Factory,
   * and its output is used as a SourcePresenter.
   */
  private final class SourceActivitySubcomponentImpl implements SourceActivityComponent {
    private g.a.a<SourceActivity> activityProvider;

    private g.a.a<SourceView> presenterProvider;

    private g.a.a<SourcePresenter> injectorProvider;

    private SourcePresenterImpl_Factory presenterFactory;

    private SourceActivitySubcomponentImpl(SourceActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SourceActivitySubcomponentBuilder builder) {
      this.activityProvider = f.b.d_2.a(builder.activity);

      // The SourceActivity must be a SourceView for this raw cast to hold when the presenter reads
      // it.
      this.presenterProvider = f.b.b.a((g.a.a) activityProvider);

      this.injectorProvider = f.b.b.a((g.a.a) (presenterFactory = SourcePresenterImpl_Factory.create(presenterProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Both fragment injectors are set before the presenter is injected.
     */
    private SourceActivity injectSourceActivity(SourceActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      SourceActivity_MembersInjector.injectPresenter(instance, injectorProvider.get());
      return instance;
    }

    @Override
    public void a(SourceActivity arg0) {
      injectSourceActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the builder's activity is used only for the null check in b().
   */
  private final class SettingsActivitySubcomponentImpl implements SettingsActivityComponent {
    private SettingsActivitySubcomponentImpl(SettingsActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return dagger.android.c.a(Collections.<Class<? extends android.app.Fragment>, g.a.a<dagger.android.b.b_2<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Only the fragment injectors are set; SettingsActivity receives no presenter.
     */
    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      dagger.android.support.b.b(instance, AppComponentImpl.this.fragmentInjector());
      dagger.android.support.b.a(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void a(SettingsActivity arg0) {
      injectSettingsActivity(arg0);
    }
  }
}
