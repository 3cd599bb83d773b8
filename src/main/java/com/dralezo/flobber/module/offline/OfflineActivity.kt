/*
 * Shows the stored offline downloads in a list and lets the user start, stop, play and delete
 * them. Rows come from the view model's downloads LiveData, each wrapped in an OfflineItem. While
 * the screen is resumed, OfflineUpdater polls every 2000 ms, asks the view model for each visible
 * row's Download and redraws its state. Deletion happens in two phases. A row is first taken out
 * of the list with an undo Snackbar, and its download and stored record are removed only when the
 * next deletion starts or the activity pauses. Download listeners and polling are attached in
 * onResume and detached in onPause.
 */
package com.dralezo.flobber.module.offline

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralezo.flobber.App
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.db.OfflineSourceStore
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.AdConfig
import com.dralezo.flobber.helper.AnalyticsTracker
import com.dralezo.flobber.helper.FileUtils
import com.dralezo.flobber.helper.ToolbarUtil
import com.dralezo.flobber.module.download.DownloadHelper
import com.dralezo.flobber.module.download.VideoDownloadManager
import com.dralezo.flobber.module.play.PlayerActivity
import com.eldevik.framework.BaseApplication
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.text.MessageFormat

/**
 * Registers itself on both download managers while resumed. onDownloadsChanged only logs, and no
 * DownloadManager.Listener method is overridden here, so row states are refreshed by polling
 * rather than by callbacks.
 */
class OfflineActivity : BaseActivity(), VideoDownloadManager.DownloadsChangedListener, DownloadManager.Listener, OfflineListener {

    private val adapter = OfflineAdapter()
    private val layoutManager = LinearLayoutManager(this)
    private lateinit var cacheRecyclerView: RecyclerView
    private lateinit var recyclerManager: RecyclerManager
    private lateinit var offlineUpdater: OfflineUpdater

    private lateinit var offlineViewModel: OfflineViewModel

    private val downloadRepository = OfflineSourceStore.getInstance()
    private val downloadHelper: DownloadHelper = (BaseApplication.getInstance() as App).downloadHelper
    /**
     * At most one deleted row waits to be committed: pendingItem holds it and pendingPosition its
     * former index, or NO_POSITION when nothing is pending.
     */
    private var pendingItem: OfflineItem? = null
    private var pendingPosition = RecyclerView.NO_POSITION

    private lateinit var mAdView: AdView

    /**
     * 删除待删除条目对应的下载及数据库记录
     */
    private fun removePendingDownload() {
        // Nothing is pending after an undo or a commit, because both reset the position to NO_POSITION and
        // clear the item.
        if (pendingPosition >= 0 && pendingItem != null) {
            // 先取出当前待删除条目，避免异步执行时读到之后被替换的条目
            val item = pendingItem!!
            pendingPosition = RecyclerView.NO_POSITION
            pendingItem = null
            // The index lookup and database delete run on an io thread. The emitted empty string
            // carries no data and the subscriber ignores every signal, so the stream only serves
            // to move the work off the main thread.
            Flowable.create(object : FlowableOnSubscribe<String> {
                override fun subscribe(e: FlowableEmitter<String>) {
                    val downloadManager = downloadHelper.downloadManager
                    val cursor = downloadManager.downloadIndex.getDownloads()
                    var download: Download? = null
                    // Walks the stored downloads and keeps the first whose request uri string
                    // equals the source address; if none matches, only the database record is
                    // deleted.
                    while (cursor.moveToNext()) {
                        val cursorAddress = cursor.download.request.uri.toString()
                        if (cursorAddress == item.downloadSource?.address) {
                            download = cursor.download
                            break
                        }
                    }
                    // Closed once the scan ends, whether or not a match was found.
                    cursor.close()
                    if (download != null) {
                        downloadHelper.downloadManager.removeDownload(download.request.id)
                    }
                    // The record is deleted whether or not a matching download existed.
                    downloadRepository.deleteSource(item.downloadSource!!)
                    e.onNext("")
                    e.onComplete()
                }
            }, BackpressureStrategy.BUFFER)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(object : Subscriber<String> {
                        override fun onSubscribe(s: Subscription?) {
                            // Only one value is ever emitted, so this request covers it.
                            s!!.request(10)
                        }

                        override fun onNext(t: String) {

                        }

                        override fun onError(t: Throwable?) {

                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    private fun updateAdVisibility() {
        val config = ConfigManager.getConfig()
        // The remote config flag decides between loading the bottom banner and hiding it entirely.
        if (config.adConfig.ad_offline_bottom) {
            mAdView.loadAd(AdConfig.createAdRequest())
        } else {
            mAdView.visibility = View.GONE
        }
    }

    /**
     * "清空所有下载"弹窗
     */
    private fun showClearDialog() {
        AlertDialog.Builder(this).setMessage(getString(R.string.offline_remove_items_confirm_msg))
                .setTitle(getString(R.string.offline_remove_item_confirm)).setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    downloadHelper.downloadManager.removeAllDownloads()
                    dialog.dismiss()
                }.setNegativeButton(getString(R.string.cancel), DismissListener).show()
    }

    /**
     * 根据下载状态更新视图
     */
    @Synchronized
    private fun bindDownloadState(viewHolder: OfflineAdapter.ViewHolder, state: Int, download: Download?) {
        // States not listed here leave the row's views as they were.
        when (state) {
            Download.STATE_STOPPED -> {
                viewHolder.stateTv.text = getString(R.string.waiting)
                viewHolder.playImg.setImageResource(R.drawable.ic_play_circle)
                viewHolder.stateImg.setImageResource(R.drawable.progress_3)
                viewHolder.playImg.visibility = View.VISIBLE
                viewHolder.progressBar.visibility = View.GONE
            }
            Download.STATE_DOWNLOADING -> {
                viewHolder.stateTv.text = if (download != null) {
                    // A negative percentage is shown as 0; otherwise it gets two decimals, so
                    // 37.456 becomes "37.46" before it is placed into the download_percent
                    // pattern.
                    val text = String.format("%.2f", if (download.percentDownloaded < 0) 0f else download.percentDownloaded)
                    MessageFormat.format(getString(R.string.download_percent), text)
                } else {
                    getString(R.string.downloading)
                }
                viewHolder.stateImg.setImageResource(R.drawable.progress_0)
                viewHolder.playImg.visibility = View.GONE
                viewHolder.progressBar.visibility = View.VISIBLE
            }
            Download.STATE_QUEUED -> {
                viewHolder.stateTv.text = getString(R.string.fetching)
                viewHolder.stateImg.setImageResource(R.drawable.progress_0)
                viewHolder.playImg.visibility = View.GONE
                viewHolder.progressBar.visibility = View.VISIBLE
            }
            Download.STATE_FAILED -> {
                viewHolder.stateTv.text = getString(R.string.error)
                viewHolder.playImg.setImageResource(R.drawable.ic_play_circle)
                viewHolder.stateImg.setImageResource(R.drawable.progress_3)
                viewHolder.playImg.visibility = View.VISIBLE
                viewHolder.progressBar.visibility = View.GONE
            }
            Download.STATE_COMPLETED -> {
                viewHolder.stateTv.text = getString(R.string.completed)
                // Completed rows show a delete icon in place of the play icon.
                viewHolder.playImg.setImageResource(R.drawable.ic_delete_circle)
                viewHolder.stateImg.setImageResource(R.drawable.progress_3)
                viewHolder.playImg.visibility = View.VISIBLE
                viewHolder.progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * 刷新可见条目的下载状态
     */
    private fun updateVisibleProgress() {
        // On an empty list both are NO_POSITION (-1), so no index falls in first..last.
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        adapter.dataList.forEachIndexed { index, offlineItem ->
            if (index in first..last) {
                // Can be null for a row that is in range but not yet laid out; such rows are
                // skipped until the next tick.
                val holder = cacheRecyclerView.findViewHolderForAdapterPosition(index)
                holder?.let { vh ->
                    offlineItem.downloadSource?.let { source ->
                        val viewHolder = vh as OfflineAdapter.ViewHolder
                        val download = offlineViewModel.getDownload(source.address)
                        if (download != null) {
                            // Copies the live state into the in-memory source so that onItemDelete
                            // and later binds see it. It is not written to storage here.
                            source.state = download.state
                            bindDownloadState(viewHolder, download.state, download)
                        }
                    }

                }
            }
        }
    }

    /**
     * 删除条目并弹出可撤销的SnackBar
     */
    private fun deleteItem(position: Int) {
        // Locks on the activity, the same monitor that the @Synchronized bindDownloadState uses.
        synchronized(this) {
            try {
                // Commits any earlier pending deletion first, so only one deletion can be undone
                // at a time. For example, deleting row 3 and then row 5 makes the removal of row 3
                // permanent.
                removePendingDownload()
                pendingPosition = position
                pendingItem = adapter.dataList[position]
                adapter.dataList.removeAt(position)
                recyclerManager.notifyItemRemoved(position)
                // The Snackbar stays up until undo is tapped or it is dismissed another way.
                Snackbar.make(cacheRecyclerView, getString(R.string.deleted), Snackbar.LENGTH_INDEFINITE)
                        .setAction(getString(R.string.undo)) {
                            // Reinserts at the original index. This assumes the list has not
                            // changed since the deletion. A later list refresh or another deletion
                            // would shift the index. After a commit there is nothing to undo.
                            pendingItem?.let {
                                adapter.dataList.add(position, it)
                                recyclerManager.notifyItemInserted(position)
                            }
                            pendingPosition = RecyclerView.NO_POSITION
                            pendingItem = null
                        }.show()
            } catch (e: Exception) {
                // An out-of-range position fails at the list access; the error is only printed and
                // reported to analytics.
                e.printStackTrace()
                AnalyticsTracker.trackScreen("OfflineDelete", "delete")
            }
        }

    }

    override fun shouldShowInterstitialAd(): Boolean {
        val config = ConfigManager.getConfig()
        return config.adConfig.ad_offline_interstitial
    }

    /**
     * Starts or resumes the download rather than playback. A known download is restarted only when
     * it is FAILED or STOPPED, and other states are left alone. A source with no download yet is
     * marked QUEUED, saved and then requested.
     */
    override fun onItemPlay(position: Int) {
        try {
            val downloadSource = adapter.getData(position).downloadSource ?: return
            val download = offlineViewModel.getDownload(downloadSource.address)
            if (download != null) {
                Log.e("offline", "onItemLeftClick state=" + downloadSource.state + download.state)
                if (download.state == Download.STATE_FAILED || download.state == Download.STATE_STOPPED) {
                    val renderersFactory = downloadHelper.buildRenderersFactory(true)
                    downloadHelper.videoDownloadManager.toggleDownload(
                            downloadSource.name,
                            Uri.parse(downloadSource.address),
                            FileUtils.getExtension(downloadSource.address),
                            renderersFactory
                    )
                    // Marked QUEUED right away so the next bind shows fetching before the manager
                    // reports a state.
                    downloadSource.state = Download.STATE_QUEUED
                    offlineViewModel.updateDownloadSource(downloadSource)
                }
            } else {
                // 直接获取
                downloadSource.state = Download.STATE_QUEUED
                offlineViewModel.updateDownloadSource(downloadSource)
                // Redraws every row so the new QUEUED state shows before the download is
                // requested.
                recyclerManager.notifyDataSetChanged()
                Log.e("offline", "onItemLeftClick state=" + downloadSource.state + null)
                downloadHelper.videoDownloadManager.toggleDownload(
                        downloadSource.name,
                        Uri.parse(downloadSource.address),
                        FileUtils.getExtension(downloadSource.address),
                        downloadHelper.buildRenderersFactory(true)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Also serves as stop. Queued or downloading sources are stopped and stay in the list, and
     * only sources in any other state go through deleteItem.
     */
    override fun onItemDelete(position: Int) {
        try {
            val downloadSource = adapter.getData(position).downloadSource!!
            if (downloadSource.state == Download.STATE_QUEUED || downloadSource.state == Download.STATE_DOWNLOADING) {
                downloadSource.state = Download.STATE_STOPPED
                recyclerManager.notifyDataSetChanged()
                Log.e("offline", "onItemDelete state=" + downloadSource.state)
                downloadHelper.downloadManager.removeDownload(downloadSource.address)
                downloadSource.state = Download.STATE_STOPPED
                // Saves the STOPPED state so a later list rebuild shows the row as waiting.
                offlineViewModel.updateDownloadSource(downloadSource)
            } else {
                deleteItem(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_list)

        mAdView = findViewById(R.id.adView)
        toolbar = findViewById(R.id.toolbar)
        ToolbarUtil.setupNavigation(this, toolbar, true)
        toolbar.inflateMenu(R.menu.menu_offline)
        // Returning true marks every menu click as handled, including ids not listed.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menu_resume_all -> downloadHelper.downloadManager.resumeDownloads()
                R.id.menu_remove_all -> showClearDialog()
            }
            true
        }

        cacheRecyclerView = findViewById(R.id.cacheRecyclerView)
        cacheRecyclerView.addItemDecoration(EdgeSpacingDecoration(8))
        cacheRecyclerView.isNestedScrollingEnabled = false
        recyclerManager = RecyclerManager(cacheRecyclerView)
        recyclerManager.setLayoutManager(layoutManager)
        recyclerManager.setAdapter(adapter)
        // Routes the row's play and delete buttons to onItemPlay and onItemDelete.
        adapter.listener = this

        // A click on the whole row opens the player with the source, whatever its download state.
        recyclerManager.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView?, position: Int, v: View?) {
                try {
                    adapter.getData(position).downloadSource?.let {
                        PlayerActivity.startOffline(this@OfflineActivity, it)
                    }
                } catch (e: Exception) {
                    AnalyticsTracker.trackScreen("OfflineActivity", "recyclerManager.setOnItemClickListener.onItemClick")
                }
            }
        })

        offlineViewModel = ViewModelProvider(this).get(OfflineViewModel::class.java)
        // Each emission rebuilds the list from scratch and replaces dataList, so states set in
        // memory by polling give way to the stored ones.
        offlineViewModel.downloads.observe(this) { downloadSources ->
            if (downloadSources != null) {
                val offlineItems = mutableListOf<OfflineItem>()
                downloadSources.forEach {
                    Log.e("offline", "item=" + it.toString())
                    offlineItems.add(OfflineItem(it))
                }
                adapter.dataList = offlineItems
                recyclerManager.notifyDataSetChanged()
            }
        }

        // Created here but started only in onResume, which runs after onCreate, so the lateinit is
        // set before start is called.
        offlineUpdater = OfflineUpdater(2000)
        updateAdVisibility()
        AnalyticsTracker.trackScreenOnly("OfflineActivity")
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdView.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen commits any pending deletion, which ends its undo.
        removePendingDownload()
        downloadHelper.videoDownloadManager.removeListener(this)
        downloadHelper.downloadManager.removeListener(this)
        // Stops polling so no tick touches the list while the activity is paused.
        offlineUpdater.stop()
        mAdView.pause()
    }

    override fun onResume() {
        super.onResume()
        downloadHelper.videoDownloadManager.addListener(this)
        downloadHelper.downloadManager.addListener(this)
        offlineUpdater.start()
        mAdView.resume()
    }

    override fun onDownloadsChanged() {
        Log.e("offline", "onDownloadsChanged")
    }

    /**
     * A single stateless instance, shared by the dialog's cancel button, that only closes the
     * dialog.
     */
    private object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

    }

    /**
     * Repeats updateVisibleProgress on the main looper every intervalMillis while running. Each
     * tick refreshes first and then reschedules itself.
     */
    inner class OfflineUpdater(private val intervalMillis: Long) : Runnable {
        private val handler = Handler(Looper.getMainLooper())
        private var running = false

        private fun tick() {
            updateVisibleProgress()
            if (running) {
                // Clearing before posting keeps a single callback queued, so calling start twice
                // does not double the polling rate.
                handler.removeCallbacks(this)
                handler.postDelayed(this, intervalMillis)
            }
        }

        fun start() {
            running = true
            tick()
        }

        fun stop() {
            running = false
            // A tick that is already running sees running as false and does not reschedule itself.
            handler.removeCallbacks(this)
        }

        override fun run() {
            tick()
        }
    }

}
