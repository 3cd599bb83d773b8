/*
 * Keeps hits instead of sending them as the library's Tracker does: send stores one unmodifiable
 * map of tracking id, current screen name and hit fields.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker (play-services-analytics; not served). It keeps the
 * current screen name and every hit it is sent, in order, and sends nothing anywhere.
 * Members the app calls: setScreenName, send (helper/AnalyticsTracker.kt); the getters let a
 * reader see what was tracked.
 */
public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Keeps a copy of the hit, with the screen name current when it was sent. */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("trackingId", trackingId);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        if (params != null) {
            hit.putAll(params);
        }
        hits.add(Collections.unmodifiableMap(hit));
    }

    public synchronized String getScreenName() {
        return screenName;
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return Collections.unmodifiableList(new ArrayList<>(hits));
    }
}
