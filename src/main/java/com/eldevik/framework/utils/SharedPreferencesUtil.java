/*
 * Reads and writes one preferences file through a single editor created in the constructor and
 * shared by every write; missing keys read as false, 0 or 0L.
 */
package com.eldevik.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One private preferences file. The put methods commit at once; getEditor() and apply() are for
 * batched writes.
 */
public class SharedPreferencesUtil {
    private final SharedPreferences sharedPreferences;
    /**
     * Because the editor is shared, values put through getEditor() stay pending until apply() or
     * any put method's commit, which writes them too.
     */
    private final SharedPreferences.Editor editor;

    public SharedPreferencesUtil(Context context, String fileName) {
        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public SharedPreferences.Editor getEditor() {
        return editor;
    }

    public void apply() {
        editor.apply();
    }

    public boolean putString(String key, String value) {
        // commit writes synchronously and returns whether it succeeded.
        return editor.putString(key, value).commit();
    }

    public boolean putBoolean(String key, boolean value) {
        return editor.putBoolean(key, value).commit();
    }

    public boolean putLong(String key, long value) {
        return editor.putLong(key, value).commit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * There is no putInt, so int values are written through getEditor().
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public long getLong(String key) {
        return sharedPreferences.getLong(key, 0L);
    }
}
