/*
 * Keeps the most recent notice as JSON in the notice preferences, together with a flag saying
 * whether it has been shown. Saving a notice clears the flag, so each new notice starts unshown.
 * Reading returns null when nothing is stored or the JSON cannot be parsed.
 */
package com.dralezo.flobber.helper

import android.text.TextUtils
import com.dralezo.flobber.App
import com.dralezo.flobber.common.Notice
import com.eldevik.framework.utils.SharedPreferencesUtil
import com.google.gson.GsonBuilder

class NoticeStore private constructor() {
    private val preferences = SharedPreferencesUtil(App.getInstance(), "notice")

    val lastNotice: Notice? get() {
        try {
            val json = preferences.getString("last")
            if (!TextUtils.isEmpty(json)) {
                return GsonBuilder().create().fromJson(json, Notice::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    var isLastShown: Boolean get() {
        return preferences.getBoolean("last_shown")
    }
        set(shown) { preferences.putBoolean("last_shown", shown) }

    fun saveNotice(notice: Notice) {
        preferences.putString("last", GsonBuilder().create().toJson(notice))
        // Cleared on every save, so a replacing notice is offered again even though the previous
        // one was shown.
        isLastShown = false
    }

    companion object {
        private var instance: NoticeStore? = null
        fun getInstance(): NoticeStore {
            if (instance == null) {
                instance = NoticeStore()
            }
            return instance!!
        }
    }
}
