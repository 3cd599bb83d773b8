/*
 * Process-wide store of server-driven settings, backed by one SharedPreferences file. Objects go
 * through Gson in the read and write helpers under fixed keys; strings go straight into the
 * preferences. The server config alone is also cached in memory. readConfig loads it once and
 * saveConfigFromServer replaces both copies, so getConfig and the condition lists built from it
 * parse JSON only on the first read.
 */
package com.dralezo.flobber.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralezo.flobber.common.response.AboutResponse;
import com.dralezo.flobber.common.response.ConfigResponse;
import com.eldevik.framework.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the server config, the last update check, the country, the about text and the saved
 * search conditions in the "config" preferences. Objects are stored as JSON.
 */
public class ConfigManager {

    private static final String PREFERENCES_NAME = "config";

    /**
     * volatile for the double-checked creation in getInstance.
     */
    private static volatile ConfigManager instance;

    private final SharedPreferences preferences;

    private final Gson gson = new GsonBuilder().create();

    /**
     * Read from the preferences on first use, then replaced by every saveConfigFromServer.
     */
    private ConfigResponse config;

    private ConfigManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    // Takes the application from BaseApplication, so callers need not pass a
                    // context.
                    instance = new ConfigManager(BaseApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * Never null: until a config from the server has been saved, a new ConfigResponse with its
     * defaults is returned.
     */
    public static ConfigResponse getConfig() {
        return getInstance().readConfig();
    }

    /**
     * The condition lists come from the stored config; an empty list until one is saved.
     */
    public static List<String> getAreaConfig(Context context) {
        // A stored config without the list gives null here, which is returned as an empty list.
        return orEmpty(getConfig().getArea());
    }

    public static List<String> getTagConfig(Context context) {
        return orEmpty(getConfig().getTags());
    }

    public static List<String> getCateConfig(Context context) {
        return orEmpty(getConfig().getCate());
    }

    private static List<String> orEmpty(List<String> list) {
        return list == null ? Collections.<String>emptyList() : list;
    }

    /**
     * Uses the same instance lock as saveConfigFromServer. For example, empty preferences make
     * read return null, so a default ConfigResponse is cached in memory but not written to disk.
     */
    private synchronized ConfigResponse readConfig() {
        if (config == null) {
            config = read("config", ConfigResponse.class);
            if (config == null) {
                config = new ConfigResponse();
            }
        }
        return config;
    }

    /**
     * A null response leaves the stored config as it is.
     */
    public synchronized void saveConfigFromServer(ConfigResponse response) {
        if (response == null) {
            return;
        }
        // Memory is updated first, so getConfig returns the new config at once even though apply
        // writes to disk later.
        config = response;
        write("config", response);
    }

    /**
     * True when the checker names a config other than the stored one (its update differs from
     * the stored config's last).
     */
    public boolean hasUpdate(Checker checker) {
        // For example, a checker whose update equals the stored config's last gives false; any
        // other value gives true.
        return checker != null && checker.getUpdate() != getConfig().getLast();
    }

    /**
     * The same test over the last saved checker; false when none was saved.
     */
    public boolean hasUpdate() {
        return hasUpdate(read("checker", Checker.class));
    }

    public void saveChecker(Checker checker) {
        // saveChecker(null) stores the JSON "null", which read parses back to null, so hasUpdate()
        // then gives false.
        write("checker", checker);
    }

    public String getCountry() {
        return preferences.getString("country", "");
    }

    public void saveCountry(String country) {
        preferences.edit().putString("country", country).apply();
    }

    public AboutResponse getAbout() {
        return read("about", AboutResponse.class);
    }

    public void saveAbout(AboutResponse about) {
        write("about", about);
    }

    /**
     * cate, tag and area are the decimal values of the selected bits, year is "" or four digits.
     */
    public void saveAdvancedSearch(String cate, String tag, String year, String area) {
        // All four values go through one editor, so they are applied together.
        preferences.edit()
                .putString("cate", cate)
                .putString("tags", tag)
                .putString("year", year)
                .putString("area", area)
                .apply();
    }

    public String getCate() {
        return preferences.getString("cate", "");
    }

    public String getTags() {
        return preferences.getString("tags", "");
    }

    public String getYear() {
        return preferences.getString("year", "");
    }

    public String getArea() {
        return preferences.getString("area", "");
    }

    /**
     * A missing value or JSON that cannot be parsed gives null.
     */
    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, "");
        // Covers both a missing key and a stored empty string.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void write(String key, Object value) {
        // apply updates the in-memory preferences at once and saves to disk in the background.
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
