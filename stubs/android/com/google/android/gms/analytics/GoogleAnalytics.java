package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics; its implementation is
 * not served). It hands out Trackers that only keep what they are given and send nothing anywhere.
 * Members: those the app calls (App: getInstance(context).newTracker(trackingId)).
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** One instance per process, made on the first call; the context is not needed here. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
