/*
 * Stores one search history string in its own shared-preferences file, which is opened lazily on
 * the first read or write.
 */
package com.dralezo.flobber.module.main

import android.text.TextUtils
import com.eldevik.framework.BaseApplication
import com.eldevik.framework.utils.SharedPreferencesUtil

class SearchHistoryCache {
    private var prefs: SharedPreferencesUtil? = null

    /**
     * Creates the wrapper on first use and returns that same instance afterward.
     */
    private val _prefs: SharedPreferencesUtil
        get() {
            if (null == prefs) {
                prefs = SharedPreferencesUtil(
                    BaseApplication.getInstance(),
                    "history_search_cache"
                )
            }
            return prefs!!
        }

    val searchHistory: String
        get() = _prefs.getString("search_all")

    /**
     * Empty strings are skipped, so they never overwrite a saved history.
     */
    fun setSearchHistory(history: String) {
        if (!TextUtils.isEmpty(history)) _prefs.putString("search_all", history)
    }
}
