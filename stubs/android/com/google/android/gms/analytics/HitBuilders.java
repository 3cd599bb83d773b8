/*
 * Builds hits as ordered string maps that Tracker.send stores; keys are plain names such as
 * hitType, category and nonInteraction, unlike the library's own keys such as &t.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (play-services-analytics; not served). A builder
 * collects a hit's fields in a map that Tracker.send keeps. Members the app calls
 * (helper/AnalyticsTracker.kt): EventBuilder.setCategory, setNonInteraction, build, and
 * ScreenViewBuilder.build.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> fields = new LinkedHashMap<>();

        protected HitBuilder(String hitType) {
            fields.put("hitType", hitType);
        }

        @SuppressWarnings("unchecked")
        protected final T set(String name, String value) {
            fields.put(name, value);
            return (T) this;
        }

        public T setNonInteraction(boolean nonInteraction) {
            return set("nonInteraction", String.valueOf(nonInteraction));
        }

        /** A copy of the fields set so far. */
        public Map<String, String> build() {
            return new LinkedHashMap<>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        /** The category is kept as given, null included. */
        public EventBuilder setCategory(String category) {
            return set("category", category);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
