/*
 * Shows a menu screen whose links open other screens or a store page, plus an optional banner ad.
 * onViewCreated finds the ad frame, wires each link, then calls setupAdView, which builds the ad
 * only when the remote config flag ad_my is true. The pause, resume and destroy callbacks forward
 * to that ad, catching the exception thrown when it was never created.
 */
package com.dralezo.flobber.module.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dralezo.flobber.R
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.helper.AdConfig
import com.dralezo.flobber.helper.AnalyticsTracker
import com.dralezo.flobber.module.about.AboutActivity
import com.dralezo.flobber.module.billing.BillingActivity
import com.dralezo.flobber.module.favorite.FavoriteActivity
import com.dralezo.flobber.module.history.HistoryActivity
import com.dralezo.flobber.module.offline.OfflineActivity
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

class MainFragment : Fragment() {
    /**
     * Assigned only inside setupAdView when ad_my is true; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adView: AdView
    private lateinit var adFrame: FrameLayout

    /**
     * Needs adFrame already assigned, so it must run after the findViewById for the frame in
     * onViewCreated.
     */
    private fun setupAdView() {
        val config = ConfigManager.getConfig()
        if (config.adConfig.ad_my) {
            adView = AdView(context)
            adView.adSize = AdSize.SMART_BANNER
            adView.adUnitId = getString(R.string.adid_myfragment)
            adFrame.addView(adView)
            adView.loadAd(AdConfig.createAdRequest())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Records the screen view once per attach, under the label "MyFragment".
        AnalyticsTracker.trackScreenOnly("MyFragment")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // If the ad was disabled, adView is uninitialized and the thrown exception is only
        // printed.
        try {
            adView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        // onPause can run with no ad built, so the access is guarded the same way as in onDestroy.
        try {
            adView.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // onResume runs on first display as well, even when the config flag left adView unset.
        try {
            adView.resume()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adFrame = view.findViewById(R.id.adFrame)
        view.findViewById<View>(R.id.link_history).setOnClickListener {
            if (activity != null) {
                activity?.startActivity(Intent(activity, HistoryActivity::class.java))
            }
        }
        view.findViewById<View>(R.id.link_about).setOnClickListener {
            if (activity != null) {
                activity?.startActivity(Intent(activity, AboutActivity::class.java))
            }
        }
        view.findViewById<View>(R.id.link_review).setOnClickListener {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.flobber")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Uses the fragment's startActivity, so unlike the other links it has no null check on
            // activity.
            startActivity(intent)
        }
        view.findViewById<View>(R.id.link_offline).setOnClickListener {
            if (activity != null) {
                activity?.startActivity(Intent(activity, OfflineActivity::class.java))
            }
        }
        view.findViewById<View>(R.id.link_favorite).setOnClickListener {
            if (activity != null) {
                activity?.startActivity(Intent(activity, FavoriteActivity::class.java))
            }
        }
        view.findViewById<View>(R.id.link_upgrade).setOnClickListener {
            Log.w("myFragment", "onClick")
            // A local copy lets the null check smart-cast it to a non-null activity for launch.
            val activity = activity
            if (activity != null) {
                BillingActivity.launch(activity)
            }
        }
        // Runs last so adFrame is already found before an ad is added to it.
        setupAdView()
    }
}
