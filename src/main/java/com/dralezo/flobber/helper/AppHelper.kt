/*
 * Stateless helpers used across the app: a cached Chinese language code taken from the device
 * locale, full-screen system UI flags, region and background checks, HTML stripping, and parsing
 * of a packed source string into grouped TVSource lists. Only the language code is kept between
 * calls. Parsing reads the offline-source store and is marked for worker threads.
 */
package com.dralezo.flobber.helper

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.View
import androidx.annotation.WorkerThread
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.db.OfflineSourceStore
import com.eldevik.framework.BaseApplication

object AppHelper {
    /**
     * Filled on the first getLanguage call and then reused, so a later locale change is not picked
     * up.
     */
    private var cachedLanguage: String? = null

    fun getLanguage(): String {
        if (TextUtils.isEmpty(cachedLanguage)) {
            // The result is always zh-TW or zh-CN. On API 24+ the first locale's tag is checked
            // for the Traditional script: zh-Hant-HK lowercases to zh-hant-hk and gives zh-TW,
            // while en-US gives zh-CN. Older versions only check whether the country contains TW.
            cachedLanguage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val locale = BaseApplication.getInstance().resources.configuration.locales[0]
                val languageTag = locale.toLanguageTag().toLowerCase(locale)
                "zh-" + (if (languageTag.contains("hant")) "TW" else "CN")
            } else {
                val country = BaseApplication.getInstance().resources.configuration.locale.country
                if (country.contains("TW")) "zh-TW" else "zh-CN"
            }
        }
        return cachedLanguage!!
    }

    fun hideSystemUi(activity: Activity) {
        try {
            // Immersive sticky mode exists only from KitKat, so older versions get just the
            // hide-navigation and fullscreen flags.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isChinaMainland(context: Context): Boolean {
        return "CN" == ConfigManager.getInstance().country
    }

    fun isAppInBackground(): Boolean {
        val appProcessInfo = ActivityManager.RunningAppProcessInfo()
        // Fills the passed info with this process's state. Any importance other than foreground,
        // including visible, counts as background.
        ActivityManager.getMyMemoryState(appProcessInfo)
        return appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    fun isStandardSource(tvInfo: TVInfo): Boolean {
        return tvInfo.t_type == 0
    }

    @WorkerThread
    fun parseSources(data: String): ArrayList<ArrayList<TVSource>> {
        val offlineSources = OfflineSourceStore.getInstance()
        var sourceGroups = ArrayList<ArrayList<TVSource>>()
        // Percent signs become backslashes before UrlUtils converts the text. One leading $$$ is
        // then removed.
        val replacedSource = UrlUtils.unicodeToUtf8(UrlUtils.replacer(data).replace("%", "\\"))
        var source = replacedSource
        if (replacedSource.startsWith("\$\$\$")) {
            source = replacedSource.replaceFirst("\$\$\$", "")
        }
        // Groups are separated by $$$, entries by #, and each entry is name$url. For example
        // a$u1#b$u2$$$c$u3 gives [[a→u1, b→u2], [c→u3]]. Empty groups and empty entries are
        // skipped.
        val groups = source.split("\$\$\$")
        for (group in groups) {
            if (!TextUtils.isEmpty(group)) {
                val sourceList = ArrayList<TVSource>()
                val entries = group.split("#")
                for (entry in entries) {
                    if (!TextUtils.isEmpty(entry)) {
                        // Every entry needs a "$"; without one, parts[1] throws. Text after a
                        // second "$" is dropped.
                        val parts = entry.split("$")

                        // skip baidu sources
                        if (parts[1].contains("pan.baidu.com")) {
                            continue
                        }

                        val tvSource = TVSource(parts[0], parts[1])
                        tvSource.isOffline = offlineSources.exists(parts[1])
                        sourceList.add(tvSource)
                    }
                }
                // The list is added even when every entry was skipped, so a group can be empty.
                sourceGroups.add(sourceList)
            }
        }

        return sourceGroups
    }

    fun stripHtml(s: String?): String {
        if (TextUtils.isEmpty(s)) {
            return ""
        }
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(s, Html.FROM_HTML_MODE_COMPACT).toString()
        } else {
            Html.fromHtml(s).toString()
        }
    }
}
