/*
 * Process-wide entry point. onCreate first stores the instance for the static accessors, then
 * builds the Dagger graph and injects the app, then creates the player manager and the analytics
 * tracker. A lifecycle callback records the last resumed activity. showDialog reads that activity
 * to place an interstitial ad once the player has raised AdConfig's open flag. The companion's
 * getters read lateinit fields, so they work only after onCreate has assigned them.
 */
package com.dralezo.flobber

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.di.AppComponentImpl
import com.dralezo.flobber.helper.AdConfig
import com.dralezo.flobber.helper.PlayerManager
import com.dralezo.flobber.module.download.DownloadHelper
import com.eldevik.framework.BaseApplication
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

/**
 * The application: builds the Dagger graph and injects itself, and owns the one player manager,
 * the download helper and the analytics tracker.
 */
class App : BaseApplication() {

    /**
     * Created on first use.
     */
    val downloadHelper: DownloadHelper by lazy { DownloadHelper(this) }

    /**
     * Assigned in onCreate; calling getPlayerManager before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerManager: PlayerManager

    private lateinit var analyticsTracker: Tracker

    /**
     * The activity that was resumed last; showDialog shows its ad there.
     */
    private var resumedActivity: WeakReference<Activity>? = null

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, so getInstance and getContext work for the rest of onCreate
        // and everything after it.
        app = this
        AppComponentImpl.builder().app(this).build().inject(this)
        // onCreate runs on the main thread, so the player's Handler uses the main Looper.
        playerManager = PlayerManager.getInstance()
        analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID)
        // Only onActivityResumed does any work; the other callbacks are empty because the
        // interface requires them.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // A weak reference lets a finished activity still be collected. It is replaced
                // here but never cleared, so get() may return null.
                resumedActivity = WeakReference(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun getTracker(): Tracker {
        return analyticsTracker
    }

    /**
     * The player sets AdConfig's open flag; the next call after it shows the full-screen ad
     * over the resumed activity, when the config's ad_play_full allows it, and clears the flag.
     */
    fun showDialog() {
        // This check comes before the flag check. With no live activity the flag stays set, and
        // the ad waits for a later call.
        val activity = resumedActivity?.get() ?: return
        if (!AdConfig.isAdOpen()) {
            return
        }
        // The flag is cleared even when ad_play_full is false, so a disallowed ad is dropped, not
        // postponed.
        AdConfig.setAdOpen(false)
        if (ConfigManager.getConfig().adConfig.ad_play_full) {
            AdConfig.showInterstitial(activity)
        }
    }

    companion object {
        private const val GA_TRACKING_ID = "UA-000000-1"

        private lateinit var app: App

        fun getInstance(): App {
            return app
        }

        fun getContext(): Context {
            return app
        }

        fun getPlayerManager(): PlayerManager {
            return app.playerManager
        }

        /**
         * The system's proxy selection, for player connections when the config asks for the
         * app's proxy. Without a system selector, connections go direct.
         */
        fun getProxy(): ProxySelector {
            // ProxySelector.getDefault() can return null. The fallback answers every URI with
            // NO_PROXY and ignores connection failures.
            return ProxySelector.getDefault() ?: object : ProxySelector() {
                override fun select(uri: URI?): List<Proxy> = listOf(Proxy.NO_PROXY)

                override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
            }
        }
    }
}
