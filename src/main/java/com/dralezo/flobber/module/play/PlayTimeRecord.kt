/*
 * Stores playback progress for each item (route, position within it and a millisecond offset) in a
 * SharedPreferences file chosen by open. It also writes play times to the record table, keyed by
 * the MD5 of an address. The singleton is created lazily with the app context. open must be called
 * first, otherwise the getters return 0 and saveProgress does nothing.
 */
package com.dralezo.flobber.module.play

import android.content.Context
import android.text.TextUtils

import com.dralezo.flobber.App
import com.dralezo.flobber.db.SourceDB
import com.eldevik.framework.utils.MD5Util
import com.eldevik.framework.utils.SharedPreferencesUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PlayTimeRecord private constructor(context: Context) {
    private var prefs: SharedPreferencesUtil? = null
    private val context: Context = context

    val position: Int
        get() {
            return prefs?.getInt(POSITION) ?: 0
        }

    val route: Int
        get() {
            return prefs?.getInt(ROUTE) ?: 0
        }

    fun open(key: String) {
        // Each key gets its own file named PREF_PRE plus the key. For example, key "abc" uses
        // "play_time_abc". Calling open again switches to another file.
        prefs = SharedPreferencesUtil(context, PREF_PRE + key)
    }

    fun saveProgress(route: Int, position: Int, positionMs: Long) {
        prefs?.run {
            editor
                .putInt(ROUTE, route)
                .putInt(POSITION, position)
                .putLong(POSITION_MS, positionMs)
                .apply()
        }
    }

    companion object {
        const val ROUTE = "route"
        const val POSITION = "position"
        const val POSITION_MS = "positionMs"
        const val PREF_PRE = "play_time_"

        private var instance: PlayTimeRecord? = null
            private set

        fun setInstance(instance: PlayTimeRecord?) {
            this.instance = instance
        }

        fun peekInstance(): PlayTimeRecord? {
            return instance
        }

        fun getOrCreate(): PlayTimeRecord {
            if (peekInstance() == null) {
                setInstance(PlayTimeRecord(App.getContext()))
            }
            return peekInstance()!!
        }

        fun savePlayTime(address: String, playTime: Long) {
            // Each call starts a new IO scope that nothing cancels. Empty addresses are skipped,
            // and the MD5 hash of the address is the row key passed to upsert.
            CoroutineScope(Job() + Dispatchers.IO).launch {
                if (!TextUtils.isEmpty(address)) {
                    val recordDao = SourceDB.getDatabase(App.getContext())
                        .recordDao
                    val keyMD5 = MD5Util.MD5(address)
                    recordDao.upsert(keyMD5, playTime)
                }
            }
        }
    }
}
