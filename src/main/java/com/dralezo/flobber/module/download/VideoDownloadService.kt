/*
 * Runs the media download service. The app's shared DownloadManager is handed to the base
 * DownloadService, which shows a progress notification while downloads run. A listener added to
 * that manager posts a separate notification when a download completes or fails. Both the manager
 * and the notification helper come from the App's downloadHelper, so the application object must
 * be an App.
 */
package com.dralezo.flobber.module.download

import android.app.Notification
import android.content.Context
import android.os.Build

import com.dralezo.flobber.App
import com.dralezo.flobber.R
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.PlatformScheduler
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.util.NotificationUtil
import com.google.android.exoplayer2.util.Util

/**
 * Passes 1 as the foreground notification id, along with the default update interval and the
 * channel id and name, and 0 for no channel description.
 */
class VideoDownloadService : DownloadService(1, DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, DownloadHelper.DOWNLOAD_NOTIFICATION_CHANNEL_ID, R.string.exo_download_notification_channel_name, 0) {

    /**
     * Counts notification ids upward from the given start, so each finished or failed download
     * gets its own notification instead of replacing the previous one.
     */
    private class DownloadNotificationListener(context: Context, private val notificationHelper: DownloadNotificationHelper, private var nextNotificationId: Int) : DownloadManager.Listener {

        private val appContext: Context = context.applicationContext

        // Posts a notification once a download has completed or failed
        override fun onDownloadChanged(manager: DownloadManager, download: Download, finalException: Exception?) {
            val notification: Notification = when (download.state) {
                Download.STATE_FAILED -> {
                    // The request's data bytes are decoded as UTF-8 and shown as the notification
                    // message.
                    notificationHelper.buildDownloadFailedNotification(appContext, R.drawable.exo_notification_small_icon, null, Util.fromUtf8Bytes(download.request.data))
                }
                Download.STATE_COMPLETED -> {
                    notificationHelper.buildDownloadCompletedNotification(appContext, R.drawable.exo_notification_small_icon, null, Util.fromUtf8Bytes(download.request.data))
                }
                else -> return
            }
            NotificationUtil.setNotification(appContext, nextNotificationId++, notification)
        }
    }

    override fun getScheduler(): PlatformScheduler? {
        // PlatformScheduler is built on JobScheduler, which needs API 21, so older devices get no
        // scheduler; job id 1 identifies it.
        return if (Util.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) PlatformScheduler(this, 1) else null
    }

    override fun getDownloadManager(): DownloadManager {

        val application = application as App
        val downloadManager = application.downloadHelper.downloadManager
        val notificationHelper = application.downloadHelper.downloadNotificationHelper
        // Starting the ids at 2 keeps completion notifications apart from the foreground progress
        // notification, which uses id 1.
        downloadManager.addListener(VideoDownloadService.DownloadNotificationListener(this, notificationHelper, 2))
        return downloadManager
    }

    override fun getForegroundNotification(downloads: MutableList<Download>): Notification {
        val application = application as App
        return application.downloadHelper.downloadNotificationHelper.buildProgressNotification(
            this, R.drawable.exo_notification_small_icon, null, null, downloads)
    }
}
