/*
 * Builds the app's offline playback objects. The database provider and the download cache are
 * shared. The DownloadManager writes downloads into that cache, and buildDataSourceFactory reads
 * them back for playback, falling back to the network. Every object is a synchronized lazy
 * property, so the first access builds it once even from several threads, and nothing is created
 * until a caller needs it.
 */
package com.dralezo.flobber.module.download

import android.content.Context
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.util.concurrent.Executors

/**
 * Holds the ExoPlayer offline pieces the app shares: the download cache in the app's files dir,
 * the DownloadManager writing into it, the notification helper used by VideoDownloadService and
 * the VideoDownloadManager that tracks the downloads. Each piece is built on first use.
 */
class DownloadHelper(context: Context) {

    /**
     * The application context, so a helper held for the app's lifetime keeps no activity alive.
     */
    private val appContext: Context = context.applicationContext

    private val databaseProvider: DatabaseProvider by lazy { ExoDatabaseProvider(appContext) }

    // Downloads are kept until removed, so nothing is ever evicted.
    private val downloadCache: Cache by lazy {
        // SimpleCache locks its folder and throws IllegalStateException if a second instance opens
        // it, so this lazy instance has to stay the only one.
        SimpleCache(File(appContext.filesDir, DOWNLOAD_CONTENT_DIRECTORY), NoOpCacheEvictor(), databaseProvider)
    }

    private val httpDataSourceFactory: HttpDataSource.Factory by lazy {
        // Util.getUserAgent adds the app version, the Android release and the ExoPlayer version to
        // the given name.
        DefaultHttpDataSourceFactory(Util.getUserAgent(appContext, USER_AGENT_NAME))
    }

    val downloadManager: DownloadManager by lazy {
        // Download work runs on a pool of six threads.
        DownloadManager(appContext, databaseProvider, downloadCache, httpDataSourceFactory, Executors.newFixedThreadPool(6))
    }

    val downloadNotificationHelper: DownloadNotificationHelper by lazy {
        DownloadNotificationHelper(appContext, DOWNLOAD_NOTIFICATION_CHANNEL_ID)
    }

    // The factory given here fetches manifests while a download is being prepared.
    val videoDownloadManager: VideoDownloadManager by lazy {
        VideoDownloadManager(appContext, DefaultDataSourceFactory(appContext, httpDataSourceFactory), downloadManager)
    }

    /**
     * Extension renderers are preferred over the platform ones when asked, else used only as a
     * fallback.
     */
    fun buildRenderersFactory(preferExtensionRenderer: Boolean): RenderersFactory {
        // PREFER tries extension renderers before the platform's; ON adds them after the
        // platform's.
        val extensionRendererMode = if (preferExtensionRenderer) {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
        } else {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        }
        return DefaultRenderersFactory(appContext).setExtensionRendererMode(extensionRendererMode)
    }

    /**
     * Reads downloaded content from the download cache without writing to it. Data missing from
     * the cache is read from the network.
     */
    fun buildDataSourceFactory(): DataSource.Factory {
        // FLAG_IGNORE_CACHE_ON_ERROR makes a request whose cache read fails continue from the
        // network instead of failing.
        return CacheDataSource.Factory()
            .setCache(downloadCache)
            .setUpstreamDataSourceFactory(DefaultDataSourceFactory(appContext, httpDataSourceFactory))
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

    companion object {
        /**
         * The channel the notification helper posts under; it is public so other classes can use
         * it.
         */
        const val DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel"
        private const val DOWNLOAD_CONTENT_DIRECTORY = "downloads"
        private const val USER_AGENT_NAME = "ChromiumEdge"
    }
}
