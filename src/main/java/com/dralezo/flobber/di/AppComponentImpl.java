/*
 * Builds the app's object graph by hand on top of dagger.android. builder() returns an
 * AppComponentBuilder that must receive the App before build(). The constructor then runs
 * initialize(), which sets one builder supplier per activity class plus the application and API
 * client providers. inject(App) gives the application an activity dispatcher keyed by those twelve
 * classes and an empty fragment dispatcher. That dispatcher later seeds a fresh builder with each
 * activity, builds its subcomponent and injects it. Seven subcomponents build a presenter from the
 * activity as view and the shared API client, and the other five set only the fragment
 * dispatchers.
 */
package com.dralezo.flobber.di;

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
import com.dralezo.flobber.module.movie.MovieInfoPresenter;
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

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

public final class AppComponentImpl implements AppComponent {
  /**
   * Each builder supplier field is set once in initialize() and read by activityInjectorMap().
   * Every get() returns a new, unseeded builder, so one activity's seed never carries into another
   * activity's subcomponent.
   */
  private Provider<MainActivityComponent.Builder> mainActivitySubcomponentBuilderProvider;

  private Provider<MovieInfoActivityComponent.Builder> movieInfoActivitySubcomponentBuilderProvider;

  private Provider<OfflineActivityComponent.Builder> offlineActivitySubcomponentBuilderProvider;

  private Provider<DownloadActivityComponent.Builder> downloadActivitySubcomponentBuilderProvider;

  private Provider<HistoryActivityComponent.Builder> historyActivitySubcomponentBuilderProvider;

  private Provider<FavoriteActivityComponent.Builder> favoriteActivitySubcomponentBuilderProvider;

  private Provider<MoreActivityComponent.Builder> moreActivitySubcomponentBuilderProvider;

  private Provider<AboutActivityComponent.Builder> aboutActivitySubcomponentBuilderProvider;

  private Provider<AdvancedActivityComponent.Builder>
      advancedActivitySubcomponentBuilderProvider;

  private Provider<BillingActivityComponent.Builder> billingActivitySubcomponentBuilderProvider;

  private Provider<SourceActivityComponent.Builder> sourceActivitySubcomponentBuilderProvider;

  private Provider<SettingsActivityComponent.Builder>
      settingsActivitySubcomponentBuilderProvider;

  /**
   * Fixed provider holding the App passed to the builder; in this class its only consumer is the
   * API client factory.
   */
  private Provider<App> applicationProvider;

  /**
   * Built from applicationProvider and read by every presenter subcomponent through
   * AppComponentImpl.this, so it must be set before any subcomponent is built. Unlike the
   * presenter providers, it is not wrapped in DoubleCheck here.
   */
  private APIModule_GetAPIClientFactory apiClientProvider;

  /**
   * Private, so the only way in is builder().build(), which has already checked that the App is
   * set before initialize() reads it.
   */
  private AppComponentImpl(AppComponentBuilder appComponentBuilder) {
    initialize(appComponentBuilder);
  }
  
  /**
   * Entry point: callers chain app(...) and then build(). Calling build() without app(...) throws
   * IllegalStateException.
   */
  public static AppComponent.Builder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Makes a new dispatcher over a newly built map on every call. injectApp() calls it once, so the
   * application keeps that single instance.
   */
  private DispatchingAndroidInjector<Activity> activityInjector() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(activityInjectorMap());
  }

  /**
   * Each call returns a new dispatcher over an empty map, so it has no factory for any androidx
   * Fragment class. injectApp() and every activity subcomponent call it separately and get
   * separate instances.
   */
  private DispatchingAndroidInjector<Fragment> fragmentInjector() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>emptyMap());
  }

  /**
   * Rebuilt from the supplier fields on every call, so it must only run after initialize() has
   * assigned them; before that, every value it reads would still be null.
   */
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      activityInjectorMap() {
    // The 12 passed first equals the twelve .put entries chained after it. Adding an activity needs
    // a builder field, a supplier in initialize and an entry here, with the count kept in step. An
    // activity missing from this map gets no subcomponent from this dispatcher. The raw (Provider)
    // casts let each typed builder supplier fit the map's wildcard value type.
    return MapBuilder.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(12).put(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider).put(MovieInfoActivity.class, (Provider) movieInfoActivitySubcomponentBuilderProvider).put(OfflineActivity.class, (Provider) offlineActivitySubcomponentBuilderProvider).put(DownloadActivity.class, (Provider) downloadActivitySubcomponentBuilderProvider).put(HistoryActivity.class, (Provider) historyActivitySubcomponentBuilderProvider).put(FavoriteActivity.class, (Provider) favoriteActivitySubcomponentBuilderProvider).put(MoreActivity.class, (Provider) moreActivitySubcomponentBuilderProvider).put(AboutActivity.class, (Provider) aboutActivitySubcomponentBuilderProvider).put(AdvancedActivity.class, (Provider) advancedActivitySubcomponentBuilderProvider).put(BillingActivity.class, (Provider) billingActivitySubcomponentBuilderProvider).put(SourceActivity.class, (Provider) sourceActivitySubcomponentBuilderProvider).put(SettingsActivity.class, (Provider) settingsActivitySubcomponentBuilderProvider).build();
  }

  /**
   * Sets every field this component reads later, and the constructor calls it exactly once. The
   * twelve builder suppliers do not depend on anything, so their order is free.
   * applicationProvider must be assigned before apiClientProvider, because the API client factory
   * is built from it.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final AppComponentBuilder appComponentBuilder) {
    // Anonymous Provider whose get() makes a new MainActivitySubcomponentBuilder. The builder is a
    // non-static inner class, so the subcomponent it builds can reach this component's
    // apiClientProvider and fragmentInjector().
    this.mainActivitySubcomponentBuilderProvider = new Provider<MainActivityComponent.Builder>() {
      @Override
      public MainActivityComponent.Builder get() {
        return new MainActivitySubcomponentBuilder();
      }
    };

    // Same shape as the Main supplier. Each of these anonymous providers creates a builder only
    // when get() is called, not when initialize() runs.
    this.movieInfoActivitySubcomponentBuilderProvider = new Provider<MovieInfoActivityComponent.Builder>() {
      @Override
      public MovieInfoActivityComponent.Builder get() {
        return new MovieInfoActivitySubcomponentBuilder();
      }
    };

    this.offlineActivitySubcomponentBuilderProvider = new Provider<OfflineActivityComponent.Builder>() {
      @Override
      public OfflineActivityComponent.Builder get() {
        return new OfflineActivitySubcomponentBuilder();
      }
    };

    this.downloadActivitySubcomponentBuilderProvider = new Provider<DownloadActivityComponent.Builder>() {
      @Override
      public DownloadActivityComponent.Builder get() {
        return new DownloadActivitySubcomponentBuilder();
      }
    };

    this.historyActivitySubcomponentBuilderProvider = new Provider<HistoryActivityComponent.Builder>() {
      @Override
      public HistoryActivityComponent.Builder get() {
        return new HistoryActivitySubcomponentBuilder();
      }
    };

    this.favoriteActivitySubcomponentBuilderProvider = new Provider<FavoriteActivityComponent.Builder>() {
      @Override
      public FavoriteActivityComponent.Builder get() {
        return new FavoriteActivitySubcomponentBuilder();
      }
    };

    this.moreActivitySubcomponentBuilderProvider = new Provider<MoreActivityComponent.Builder>() {
      @Override
      public MoreActivityComponent.Builder get() {
        return new MoreActivitySubcomponentBuilder();
      }
    };

    this.aboutActivitySubcomponentBuilderProvider = new Provider<AboutActivityComponent.Builder>() {
      @Override
      public AboutActivityComponent.Builder get() {
        return new AboutActivitySubcomponentBuilder();
      }
    };

    // The Advanced builder leads to a subcomponent that needs apiClientProvider. That field is
    // read only when a subcomponent is built, so it is already assigned by then even though it is
    // set below.
    this.advancedActivitySubcomponentBuilderProvider = new Provider<AdvancedActivityComponent.Builder>() {
      @Override
      public AdvancedActivityComponent.Builder get() {
        return new AdvancedActivitySubcomponentBuilder();
      }
    };

    this.billingActivitySubcomponentBuilderProvider = new Provider<BillingActivityComponent.Builder>() {
      @Override
      public BillingActivityComponent.Builder get() {
        return new BillingActivitySubcomponentBuilder();
      }
    };

    this.sourceActivitySubcomponentBuilderProvider = new Provider<SourceActivityComponent.Builder>() {
      @Override
      public SourceActivityComponent.Builder get() {
        return new SourceActivitySubcomponentBuilder();
      }
    };

    // Last builder supplier; the Settings subcomponent it leads to injects only the two fragment
    // dispatchers.
    this.settingsActivitySubcomponentBuilderProvider = new Provider<SettingsActivityComponent.Builder>() {
      @Override
      public SettingsActivityComponent.Builder get() {
        return new SettingsActivitySubcomponentBuilder();
      }
    };

    // Wraps the App from the builder in a provider that returns that same instance on every get().
    // build() has already rejected a missing App.
    this.applicationProvider = InstanceFactory.create(appComponentBuilder.app);

    // The API client factory receives the application provider, so it relies on
    // applicationProvider being assigned on the line above.
    this.apiClientProvider = APIModule_GetAPIClientFactory.create(applicationProvider);
  }

  /**
   * Sets both dispatchers on the application through the BaseApplication members injector and
   * returns the same instance. The activity dispatcher is what later routes each of the twelve
   * activity classes to its own subcomponent builder.
   */
  private App injectApp(App application) {
    BaseApplication_MembersInjector.injectActivityDispatchingAndroidInjector(application, activityInjector());
    BaseApplication_MembersInjector.injectFragmentDispatchingAndroidInjector(application, fragmentInjector());
    return application;
  }

  @Override
  public void inject(App application) {
    // Public entry for AppComponent. The App is changed in place, so the returned reference is not
    // needed.
    injectApp(application);
  }

  /**
   * seedInstance() stores the activity, and build() throws IllegalStateException if seedInstance() never ran. The same
   * pattern repeats for every activity builder below.
   */
  private final class MainActivitySubcomponentBuilder extends MainActivityComponent.Builder {
    /**
     * Null until seedInstance() runs. build() checks it, and the presenter subcomponents read it
     * as their activity.
     */
    private MainActivity activity;

    @Override
    public MainActivityComponent build() {
      // An unseeded builder fails here instead of producing a subcomponent whose activity provider
      // would hold null.
      if (activity == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }
      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity arg0) {
      // Rejects null at seeding time, so a later build() failure can only mean seedInstance() was
      // never called on this builder.
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class MovieInfoActivitySubcomponentBuilder extends MovieInfoActivityComponent.Builder {
    /**
     * Read by MovieInfoActivitySubcomponentImpl.initialize(), where it becomes both the activity
     * provider and the view provider.
     */
    private MovieInfoActivity activity;

    @Override
    public MovieInfoActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(MovieInfoActivity.class.getCanonicalName() + " must be set");
      }
      return new MovieInfoActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MovieInfoActivity arg0) {
      Preconditions.checkNotNull(arg0);
      // Each call overwrites the field, so a builder seeded twice builds for the last activity
      // given.
      this.activity = arg0;
    }
  }

  private final class OfflineActivitySubcomponentBuilder extends OfflineActivityComponent.Builder {
    private OfflineActivity activity;

    @Override
    public OfflineActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(OfflineActivity.class.getCanonicalName() + " must be set");
      }
      // The new subcomponent receives this builder but takes nothing from it; the check above is
      // the builder's only use of the activity.
      return new OfflineActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(OfflineActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class DownloadActivitySubcomponentBuilder extends DownloadActivityComponent.Builder {
    private DownloadActivity activity;

    @Override
    public DownloadActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(DownloadActivity.class.getCanonicalName() + " must be set");
      }
      return new DownloadActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(DownloadActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class HistoryActivitySubcomponentBuilder extends HistoryActivityComponent.Builder {
    private HistoryActivity activity;

    @Override
    public HistoryActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(HistoryActivity.class.getCanonicalName() + " must be set");
      }
      return new HistoryActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(HistoryActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class FavoriteActivitySubcomponentBuilder extends FavoriteActivityComponent.Builder {
    private FavoriteActivity activity;

    @Override
    public FavoriteActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(FavoriteActivity.class.getCanonicalName() + " must be set");
      }
      return new FavoriteActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(FavoriteActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class MoreActivitySubcomponentBuilder extends MoreActivityComponent.Builder {
    private MoreActivity activity;

    @Override
    public MoreActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(MoreActivity.class.getCanonicalName() + " must be set");
      }
      // Passes this builder so MoreActivitySubcomponentImpl.initialize() can read the seeded
      // activity.
      return new MoreActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MoreActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class AboutActivitySubcomponentBuilder extends AboutActivityComponent.Builder {
    private AboutActivity activity;

    @Override
    public AboutActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(AboutActivity.class.getCanonicalName() + " must be set");
      }
      return new AboutActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AboutActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class AdvancedActivitySubcomponentBuilder extends AdvancedActivityComponent.Builder {
    private AdvancedActivity activity;

    @Override
    public AdvancedActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(AdvancedActivity.class.getCanonicalName() + " must be set");
      }
      // Passes this builder so the Advanced subcomponent can wrap the seeded activity as its
      // AdvancedView.
      return new AdvancedActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AdvancedActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class BillingActivitySubcomponentBuilder extends BillingActivityComponent.Builder {
    private BillingActivity activity;

    @Override
    public BillingActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(BillingActivity.class.getCanonicalName() + " must be set");
      }
      return new BillingActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BillingActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class SourceActivitySubcomponentBuilder extends SourceActivityComponent.Builder {
    private SourceActivity activity;

    @Override
    public SourceActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(SourceActivity.class.getCanonicalName() + " must be set");
      }
      // The Source subcomponent reads this builder's activity to build both its view provider and,
      // through it, its presenter.
      return new SourceActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SourceActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  private final class SettingsActivitySubcomponentBuilder extends SettingsActivityComponent.Builder {
    private SettingsActivity activity;

    @Override
    public SettingsActivityComponent build() {
      if (activity == null) {
        throw new IllegalStateException(SettingsActivity.class.getCanonicalName() + " must be set");
      }
      // The Settings subcomponent gets this builder but reads nothing from it.
      return new SettingsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(SettingsActivity arg0) {
      Preconditions.checkNotNull(arg0);
      this.activity = arg0;
    }
  }

  /**
   * Holds the App between app(...) and build(). It is static because no component instance exists
   * yet while it is in use.
   */
  private static final class AppComponentBuilder implements AppComponent.Builder {
    private App app;

    @Override
    public AppComponent.Builder app(App application) {
      // Delegates to setApp() so both setters share one null check, and returns the interface type
      // so calls can be chained.
      setApp(application);
      return this;
    }

    /**
     * Setter with the concrete return type. Preconditions.checkNotNull throws on a null App, so
     * app stays null only when neither setter ran.
     */
    public AppComponentBuilder setApp(App application) {
      Preconditions.checkNotNull(application);
      this.app = application;
      return this;
    }

    @Override
    public AppComponent build() {
      // Guards the one required input; without it, initialize() would read a null app.
      if (app == null) {
        throw new IllegalStateException(App.class.getCanonicalName() + " must be set");
      }
      // Each build() returns a new component with its own providers, so two builds give two
      // separate graphs that share only the App instance.
      return new AppComponentImpl(this);
    }

  }

  /**
   * One instance per MainActivity. viewProvider is typed to MainView, and presenterProvider
   * yields the MainPresenter.
   */
  private final class MainActivitySubcomponentImpl implements MainActivityComponent {
    /**
     * Fixed provider for the activity this subcomponent was built for. It is never null, because
     * the builder checked the activity first.
     */
    private Provider<MainActivity> activityProvider;

    /**
     * The same activity served through the MainView type. DoubleCheck caches the first get()
     * result.
     */
    private Provider<MainView> viewProvider;

    /**
     * Cached presenter provider: the first get() creates the presenter, and later get() calls on
     * this subcomponent return that same instance.
     */
    private Provider<MainPresenter> presenterProvider;

    /**
     * Factory built from viewProvider and the outer apiClientProvider; presenterProvider wraps it.
     */
    private MainPresenterProvider presenterFactory;

    /**
     * Runs initialize() right away, so every provider exists before inject() can be called.
     */
    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MainActivitySubcomponentBuilder builder) {
      // builder.activity is non-null here because build() checked it before calling this
      // constructor.
      this.activityProvider = InstanceFactory.create(builder.activity);

      // The raw cast lets the activity provider act as the MainView provider, so the presenter's
      // view is this activity itself.
      this.viewProvider = DoubleCheck.provider((Provider) activityProvider);

      // Order matters: viewProvider must be assigned first, because the factory captures it. The
      // API client provider comes from the outer component, so every presenter subcomponent shares
      // the same provider object.
      this.presenterProvider = DoubleCheck.provider((Provider) (presenterFactory = MainPresenterProvider.create(viewProvider, AppComponentImpl.this.apiClientProvider)));
    }

    /**
     * Dispatcher for framework android.app.Fragment, separate from the androidx one the outer
     * component makes. Its map is empty, so it has no fragment factories.
     */
    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Sets the two fragment dispatchers first and the presenter last. presenterProvider.get()
     * creates the presenter on the first injection and returns the cached one afterwards.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      // This call builds the presenter, pulling in the activity as view and whatever the outer API
      // client provider supplies.
      MainActivityInjector.injectPresenter(instance, presenterProvider.get());
      return instance;
    }

    @Override
    public void inject(MainActivity arg0) {
      // Called by Dagger's activity dispatcher right after it builds this subcomponent for the
      // activity.
      injectMainActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. viewProvider is typed to MovieInfoView, and
   * presenterProvider yields MovieInfoPresenter.
   */
  private final class MovieInfoActivitySubcomponentImpl implements MovieInfoActivityComponent {
    private Provider<MovieInfoActivity> activityProvider;

    private Provider<MovieInfoView> viewProvider;

    private Provider<MovieInfoPresenter> presenterProvider;

    private MovieInfoPresenterProvider presenterFactory;

    private MovieInfoActivitySubcomponentImpl(MovieInfoActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MovieInfoActivitySubcomponentBuilder builder) {
      // Same order as the Main subcomponent: activity first, then view, then presenter.
      this.activityProvider = InstanceFactory.create(builder.activity);

      this.viewProvider = DoubleCheck.provider((Provider) activityProvider);

      // MovieInfoPresenterProvider receives the cached view provider and the outer API client
      // provider, and DoubleCheck makes the presenter once per subcomponent.
      this.presenterProvider = DoubleCheck.provider((Provider) (presenterFactory = MovieInfoPresenterProvider.create(viewProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    private MovieInfoActivity injectMovieInfoActivity(MovieInfoActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      // MovieInfoInjector sets the presenter on the activity after both fragment dispatchers are
      // in place.
      MovieInfoInjector.injectPresenter(instance, presenterProvider.get());
      return instance;
    }

    @Override
    public void inject(MovieInfoActivity arg0) {
      injectMovieInfoActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the constructor ignores the builder. The activity set on the
   * builder only passes the null check in build().
   */
  private final class OfflineActivitySubcomponentImpl implements OfflineActivityComponent {
    private OfflineActivitySubcomponentImpl(OfflineActivitySubcomponentBuilder builder) {
    }

    /**
     * Each per-activity fragmentInjector() method makes a new dispatcher on every call. Injecting
     * the activity calls it exactly once.
     */
    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    private OfflineActivity injectOfflineActivity(OfflineActivity instance) {
      // The androidx dispatcher comes from the outer component through AppComponentImpl.this. The
      // framework one comes from this class.
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      // Only the two fragment dispatchers are set, because this activity has no presenter to
      // inject.
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void inject(OfflineActivity arg0) {
      injectOfflineActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the builder's activity is used only for the null check in build().
   */
  private final class DownloadActivitySubcomponentImpl implements DownloadActivityComponent {
    private DownloadActivitySubcomponentImpl(DownloadActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Same two steps as the Offline subcomponent, with no presenter field to fill.
     */
    private DownloadActivity injectDownloadActivity(DownloadActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void inject(DownloadActivity arg0) {
      // Entry called by the activity dispatcher; the returned instance is dropped.
      injectDownloadActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the builder's activity is used only for the null check in build().
   */
  private final class HistoryActivitySubcomponentImpl implements HistoryActivityComponent {
    private HistoryActivitySubcomponentImpl(HistoryActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Sets only the androidx and framework fragment dispatchers on the HistoryActivity.
     */
    private HistoryActivity injectHistoryActivity(HistoryActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void inject(HistoryActivity arg0) {
      injectHistoryActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the builder's activity is used only for the null check in build().
   */
  private final class FavoriteActivitySubcomponentImpl implements FavoriteActivityComponent {
    private FavoriteActivitySubcomponentImpl(FavoriteActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Sets only the androidx and framework fragment dispatchers on the FavoriteActivity.
     */
    private FavoriteActivity injectFavoriteActivity(FavoriteActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void inject(FavoriteActivity arg0) {
      injectFavoriteActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. viewProvider is typed to MoreView, and
   * presenterProvider yields MorePresenter.
   */
  private final class MoreActivitySubcomponentImpl implements MoreActivityComponent {
    private Provider<MoreActivity> activityProvider;

    private Provider<MoreView> viewProvider;

    private Provider<MorePresenter> presenterProvider;

    private MorePresenterProvider presenterFactory;

    private MoreActivitySubcomponentImpl(MoreActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final MoreActivitySubcomponentBuilder builder) {
      // Activity first, since the view provider is built from it.
      this.activityProvider = InstanceFactory.create(builder.activity);

      // The raw cast serves the MoreActivity as its MoreView, cached by DoubleCheck.
      this.viewProvider = DoubleCheck.provider((Provider) activityProvider);

      // MorePresenterProvider takes the cached view and the outer API client provider. DoubleCheck
      // keeps one MorePresenter per subcomponent.
      this.presenterProvider = DoubleCheck.provider((Provider) (presenterFactory = MorePresenterProvider.create(viewProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    private MoreActivity injectMoreActivity(MoreActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      // MoreActivityInjector assigns the cached presenter; a repeat inject on this subcomponent
      // gives the same instance.
      MoreActivityInjector.injectPresenter(instance, presenterProvider.get());
      return instance;
    }

    @Override
    public void inject(MoreActivity arg0) {
      injectMoreActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. viewProvider is typed to AboutView, and
   * presenterProvider yields AboutPresenter.
   */
  private final class AboutActivitySubcomponentImpl implements AboutActivityComponent {
    private Provider<AboutActivity> activityProvider;

    private Provider<AboutView> viewProvider;

    private Provider<AboutPresenter> presenterProvider;

    private AboutPresenterFactory presenterFactory;

    private AboutActivitySubcomponentImpl(AboutActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AboutActivitySubcomponentBuilder builder) {
      // Activity first, then view, then presenter, the same order as every presenter subcomponent.
      this.activityProvider = InstanceFactory.create(builder.activity);

      this.viewProvider = DoubleCheck.provider((Provider) activityProvider);

      // AboutPresenterFactory is built from the cached AboutView provider and the outer API client
      // provider, and DoubleCheck caches its result.
      this.presenterProvider = DoubleCheck.provider((Provider) (presenterFactory = AboutPresenterFactory.create(viewProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    private AboutActivity injectAboutActivity(AboutActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      // AboutActivityMembersInjector puts the cached presenter on the activity last.
      AboutActivityMembersInjector.injectPresenter(instance, presenterProvider.get());
      return instance;
    }

    @Override
    public void inject(AboutActivity arg0) {
      injectAboutActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. viewProvider is typed to AdvancedView, and
   * presenterProvider yields AdvancedPresenter.
   */
  private final class AdvancedActivitySubcomponentImpl implements AdvancedActivityComponent {
    private Provider<AdvancedActivity> activityProvider;

    private Provider<AdvancedView> viewProvider;

    private Provider<AdvancedPresenter> presenterProvider;

    private AdvancedPresenterProvider presenterFactory;

    private AdvancedActivitySubcomponentImpl(AdvancedActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final AdvancedActivitySubcomponentBuilder builder) {
      // Activity provider first, since the AdvancedView provider below is built from it.
      this.activityProvider = InstanceFactory.create(builder.activity);

      this.viewProvider = DoubleCheck.provider((Provider) activityProvider);

      // AdvancedPresenterProvider captures the cached view and the shared API client provider, and
      // DoubleCheck caches the presenter it makes.
      this.presenterProvider = DoubleCheck.provider((Provider) (presenterFactory = AdvancedPresenterProvider.create(viewProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    private AdvancedActivity injectAdvancedActivity(AdvancedActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      // AdvancedActivityInjector assigns the presenter after both fragment dispatchers are set.
      AdvancedActivityInjector.injectPresenter(instance, presenterProvider.get());
      return instance;
    }

    @Override
    public void inject(AdvancedActivity arg0) {
      injectAdvancedActivity(arg0);
    }
  }

  /**
   * Same pattern as MainActivitySubcomponentImpl. viewProvider is typed to BillingView, and
   * presenterProvider yields BillingPresenter.
   */
  private final class BillingActivitySubcomponentImpl implements BillingActivityComponent {
    private Provider<BillingActivity> activityProvider;

    private Provider<BillingView> viewProvider;

    private Provider<BillingPresenter> presenterProvider;

    private BillingPresenterFactory presenterFactory;

    private BillingActivitySubcomponentImpl(BillingActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final BillingActivitySubcomponentBuilder builder) {
      // Activity provider first, since the BillingView provider below is built from it.
      this.activityProvider = InstanceFactory.create(builder.activity);

      this.viewProvider = DoubleCheck.provider((Provider) activityProvider);

      // BillingPresenterFactory gets the cached BillingView provider and the outer API client
      // provider, and its result is cached per subcomponent.
      this.presenterProvider = DoubleCheck.provider((Provider) (presenterFactory = BillingPresenterFactory.create(viewProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    private BillingActivity injectBillingActivity(BillingActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      // BillingActivityMembersInjector assigns the cached presenter to the activity.
      BillingActivityMembersInjector.injectPresenter(instance, presenterProvider.get());
      return instance;
    }

    @Override
    public void inject(BillingActivity arg0) {
      injectBillingActivity(arg0);
    }
  }

  /**
   * One instance per SourceActivity, built like the Main subcomponent. The activity is served as
   * SourceView, and presenterProvider, typed SourcePresenter, wraps SourcePresenterImpl_Factory
   * through a raw cast.
   */
  private final class SourceActivitySubcomponentImpl implements SourceActivityComponent {
    private Provider<SourceActivity> activityProvider;

    private Provider<SourceView> viewProvider;

    private Provider<SourcePresenter> presenterProvider;

    private SourcePresenterImpl_Factory presenterFactory;

    private SourceActivitySubcomponentImpl(SourceActivitySubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final SourceActivitySubcomponentBuilder builder) {
      // builder.activity is non-null, because build() checked it before constructing this
      // subcomponent.
      this.activityProvider = InstanceFactory.create(builder.activity);

      this.viewProvider = DoubleCheck.provider((Provider) activityProvider);

      // The factory takes the cached SourceView provider and the outer API client provider, and
      // DoubleCheck keeps one presenter per subcomponent.
      this.presenterProvider = DoubleCheck.provider((Provider) (presenterFactory = SourcePresenterImpl_Factory.create(viewProvider, AppComponentImpl.this.apiClientProvider)));
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    private SourceActivity injectSourceActivity(SourceActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      // SourceActivity_MembersInjector assigns the presenter; the first injection is what creates
      // it.
      SourceActivity_MembersInjector.injectPresenter(instance, presenterProvider.get());
      return instance;
    }

    @Override
    public void inject(SourceActivity arg0) {
      injectSourceActivity(arg0);
    }
  }

  /**
   * Nothing is provided here, so the builder's activity is used only for the null check in build().
   */
  private final class SettingsActivitySubcomponentImpl implements SettingsActivityComponent {
    /**
     * The constructor takes the builder only to match the other subcomponents; it sets no fields.
     */
    private SettingsActivitySubcomponentImpl(SettingsActivitySubcomponentBuilder builder) {
    }

    private DispatchingAndroidInjector<android.app.Fragment> fragmentInjector() {
      return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * Sets only the androidx and framework fragment dispatchers, because SettingsActivity receives
     * no presenter here.
     */
    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      DaggerAppCompatActivity_MembersInjector.injectSupportFragmentInjector(instance, AppComponentImpl.this.fragmentInjector());
      DaggerAppCompatActivity_MembersInjector.injectFrameworkFragmentInjector(instance, fragmentInjector());
      return instance;
    }

    @Override
    public void inject(SettingsActivity arg0) {
      // Entry called by the activity dispatcher once it has built this subcomponent for a
      // SettingsActivity.
      injectSettingsActivity(arg0);
    }
  }
}
