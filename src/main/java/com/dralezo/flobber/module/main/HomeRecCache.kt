/*
 * Persists one home recommendation string in a dedicated shared-preferences file, reading it back
 * unchanged and reporting whether it is empty.
 */
package com.dralezo.flobber.module.main

import android.text.TextUtils
import com.eldevik.framework.BaseApplication
import com.eldevik.framework.utils.SharedPreferencesUtil

class HomeRecCache {
    private val prefs: SharedPreferencesUtil =
        SharedPreferencesUtil(BaseApplication.getInstance(), "home_rec_cache")

    val homeRec: String
        get() = prefs.getString("home_rec")

    val isHomeRecEmpty: Boolean
        get() = TextUtils.isEmpty(prefs.getString("home_rec"))

    /**
     * Empty input is ignored, so it never clears a stored value.
     */
    fun setHomeRec(home: String) {
        if (!TextUtils.isEmpty(home)) prefs.putString("home_rec", home)
    }
}
