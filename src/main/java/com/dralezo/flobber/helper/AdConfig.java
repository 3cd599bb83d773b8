package com.dralezo.flobber.helper;

import android.os.Bundle;

import com.eldevik.framework.BaseApplication;
import com.eldevik.framework.utils.SharedPreferencesUtil;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility holder with static members only; it is never instantiated.
 */
public final class AdConfig {

    /**
     * Replaces the global MobileAds request configuration on every call, so any test device list
     * set elsewhere is overwritten. The network extras cap ad content at the "PG" rating.
     */
    public static AdRequest createAdRequest() {
        Bundle extras = new Bundle();
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("YOUR_TEST_DEVICE_ID");
        RequestConfiguration.Builder configBuilder = new RequestConfiguration.Builder();
        configBuilder.setTestDeviceIds(testDeviceIds);
        MobileAds.setRequestConfiguration(configBuilder.build());

        extras.putString("max_ad_content_rating", "PG");

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        return builder.build();
    }

    /**
     * The flag lives in the "ad_main" preferences under key "open". isAdOpen reads the same file
     * and key, so both names must change together.
     */
    public static void setAdOpen(boolean isOpen) {
        SharedPreferencesUtil mSp = new SharedPreferencesUtil(BaseApplication.getInstance(),
                "ad_main");
        mSp.putBoolean("open", isOpen);
        mSp.apply();
    }

    public static boolean isAdOpen() {
        SharedPreferencesUtil mSp = new SharedPreferencesUtil(BaseApplication.getInstance(),
                "ad_main");
        return mSp.getBoolean("open");
    }

}
