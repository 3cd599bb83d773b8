/*
 * Supplies the offline screen's data. On creation it gets the shared repository and loads the
 * download list once into downloads. It also offers direct lookups in the download index and
 * forwards state writes to the repository.
 */
package com.dralezo.flobber.module.offline

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dralezo.flobber.App
import com.dralezo.flobber.common.DownloadSource
import com.dralezo.flobber.module.download.DownloadHelper
import com.eldevik.framework.BaseApplication
import com.google.android.exoplayer2.offline.Download

class OfflineViewModel(application: Application) : AndroidViewModel(application) {
    private val downloadHelper: DownloadHelper
    private val repository: OfflineRepository
    val downloads: LiveData<List<DownloadSource>>
    /**
     * Uses url as the download id and returns null when the index holds no such download.
     */
    fun getDownload(url: String): Download? {
        val downloadIndex = downloadHelper.downloadManager.downloadIndex
        return downloadIndex.getDownload(url)
    }

    fun updateDownloadSource(ds: DownloadSource) {
        repository.updateDownloadSource(ds)
    }

    override fun onCleared() {
        super.onCleared()
    }

    init {
        downloadHelper = (BaseApplication.getInstance() as App).downloadHelper
        repository = OfflineRepository.getOrCreate(application)
        // loadDownloads reads the store and the download index while blocking, on whatever thread
        // constructs this ViewModel.
        downloads = repository.loadDownloads()
    }
}
