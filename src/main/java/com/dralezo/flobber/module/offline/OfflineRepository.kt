/*
 * A process-wide singleton that builds the offline list. It reads every stored DownloadSource,
 * resets each one to stopped, and takes the state of the download whose request URI equals the
 * source address. It writes each matched state back to the store in the background. The list is
 * handed out once as LiveData, and every write runs on the IO dispatcher.
 */
package com.dralezo.flobber.module.offline

import android.app.Application
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dralezo.flobber.App
import com.dralezo.flobber.common.DownloadSource
import com.dralezo.flobber.db.OfflineSourceStore
import com.dralezo.flobber.module.download.DownloadHelper
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class OfflineRepository private constructor(application: Application) {
    private lateinit var downloadHelper: DownloadHelper
    private val application: Application

    @WorkerThread
    fun loadDownloads(): LiveData<List<DownloadSource>> {
        // The helper is taken from the application on the first load, so application must be an
        // App.
        if (!::downloadHelper.isInitialized) {
            downloadHelper = (application as App).downloadHelper
        }
        // A null result from the store is treated as an empty list.
        val list = OfflineSourceStore.Companion.getInstance().loadAll()
        val resList: MutableList<DownloadSource> = ArrayList()
        if (list != null) {
            for (ds in list) {
                // Default state.
                ds.state = Download.STATE_STOPPED
                val downloadManager: DownloadManager = downloadHelper.downloadManager
                val downloadIndex = downloadManager.downloadIndex
                // A new cursor scans the whole index for each source, so 3 sources against 10
                // downloads read up to 30 entries.
                val downloadCursor = downloadIndex.getDownloads()
                while (downloadCursor.moveToNext()) {
                    val download = downloadCursor.download
                    // The match is exact string equality, so an address written with different
                    // encoding than the URI's toString never matches and stays stopped.
                    if (ds.address == download.request.uri.toString()) {
                        ds.state = download.state
                        // Only matched sources are written back; unmatched ones are stopped in the
                        // returned list but unchanged in the store.
                        updateDownloadSource(ds)
                        break
                    }
                }
                downloadCursor.close()
                resList.add(ds)
            }
        }
        // Filled once here, so later store or download changes are not pushed through this
        // LiveData. The constructor sets the value on any thread, where setValue needs the main one.
        return MutableLiveData<List<DownloadSource>>(resList)
    }

    /**
     * Returns at once, and the store write finishes later on an IO thread. Each call makes its own
     * scope, and nothing here keeps or cancels its job.
     */
    fun updateDownloadSource(downloadSource: DownloadSource) {
        val job = SupervisorJob()
        val scope = CoroutineScope(job + Dispatchers.IO)
        scope.launch {
            OfflineSourceStore.Companion.getInstance().updateState(downloadSource)
        }
    }

    companion object {
        @Volatile
        private var INSTANCE: OfflineRepository? = null

        /**
         * Double-checked locking means only the first application passed is kept, and later
         * arguments are ignored.
         */
        fun getOrCreate(application: Application): OfflineRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: OfflineRepository(application).also { INSTANCE = it }
            }
        }
    }

    init {
        this.application = application
    }
}
