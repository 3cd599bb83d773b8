/*
 * Builds ad requests that carry a PG maximum content rating, stores an on/off flag for ads in the
 * "ad_main" preferences, and loads and shows interstitials. Each call to createAdRequest also
 * replaces the global MobileAds request configuration with a test-device list. showInterstitial
 * builds its request through createAdRequest, so it refreshes that configuration as well.
 * showInterstitial does not read the stored flag.
 */
package com.dralezo.flobber.helper;

import android.app.Activity;
import android.os.Bundle;

import com.dralezo.flobber.R;
import com.eldevik.framework.BaseApplication;
import com.eldevik.framework.utils.SharedPreferencesUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

public final class AdConfig {

    public static AdRequest createAdRequest() {
        Bundle extras = new Bundle();
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
        RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
        configBuilder.setTestDeviceIds(testDeviceIds);
        // The configuration is global, so it applies to every later request from the SDK and not
        // only to the one built here.
        MobileAds.setRequestConfiguration(configBuilder.build());

        // The rating reaches AdMob as network extras, which are attached to the builder below.
        extras.putString("max_ad_content_rating", "PG");

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    public static void setAdOpen(boolean isOpen) {
        SharedPreferencesUtil preferences = new SharedPreferencesUtil(BaseApplication.getInstance(),
                "ad_main");
        // isAdOpen reads this same preferences file and key.
        preferences.putBoolean("open", isOpen);
        preferences.apply();
    }

    public static boolean isAdOpen() {
        SharedPreferencesUtil preferences = new SharedPreferencesUtil(BaseApplication.getInstance(),
                "ad_main");
        return preferences.getBoolean("open");
    }

    /**
     * Loads one interstitial for the activity and shows it once loaded, unless the activity is
     * finishing by then. A failure to load only leaves the ad unshown.
     */
    public static void showInterstitial(final Activity activity) {
        try {
            // Each call makes a new interstitial. The listener below keeps a reference to it so it
            // can show itself once loading finishes.
            final InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (!activity.isFinishing()) {
                        interstitialAd.show();
                    }
                }
            });
            interstitialAd.loadAd(createAdRequest());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
