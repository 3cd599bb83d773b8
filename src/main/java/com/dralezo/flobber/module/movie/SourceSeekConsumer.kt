/*
 * Seeks the app-wide player to a stored play record's time, which is treated as a position in
 * milliseconds. This runs on the main thread, and only for times above zero. Exceptions are
 * printed.
 */
package com.dralezo.flobber.module.movie

import com.dralezo.flobber.App
import com.dralezo.flobber.db.TvRecord
import com.dralezo.flobber.helper.Logger
import io.reactivex.functions.Consumer

internal object SourceSeekConsumer : Consumer<TvRecord> {
    override fun accept(record: TvRecord) {
        try {
            val time = record.time
            Logger.logDebug("MovieInfoActivity", "toSource $time")
            if (time > 0) {
                App.getPlayerManager().player.seekTo(time)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
