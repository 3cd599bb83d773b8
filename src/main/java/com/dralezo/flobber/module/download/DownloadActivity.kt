/*
 * Shows the playable sources of one TV title as a four-column grid of checkable items, and starts
 * an offline download when an unchecked item is tapped. onCreate reads the TVInfo extra, builds
 * the grid and asks PlaySourceLoader for sources. onLoaded stores the sources and calls setupMenu,
 * which adds toolbar entries and then fills the grid through refreshSourceList. A tap records the
 * source in OfflineSourceStore and checks it. If the download manager does not already have the
 * source, the tap sends a DownloadStart through getErrorStringRes before toggling the download. A
 * bottom banner ad follows the activity's resume, pause and destroy calls.
 */
package com.dralezo.flobber.module.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralezo.flobber.App
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.db.OfflineSourceStore
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.AdConfig
import com.dralezo.flobber.helper.AnalyticsTracker
import com.dralezo.flobber.helper.AppHelper
import com.dralezo.flobber.helper.ToolbarUtil
import com.dralezo.flobber.module.download.advanced.AdvancedActivity
import com.dralezo.flobber.module.download.advanced.AdvancedDownloadUtils
import com.dralezo.flobber.module.play.PlaySourceLoader
import com.eldevik.framework.BaseApplication
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager
import com.google.android.gms.ads.AdView
import java.text.MessageFormat

class DownloadActivity : BaseActivity(), ItemClickSupport.OnItemClickListener, PlaySourceLoader.LoadCallback {
    private lateinit var offlineRecyclerView: RecyclerView
    private var tvInfo: TVInfo? = null
    /**
     * Loaded sources, one inner list per line; null until onLoaded runs, and read with !! by
     * refreshSourceList.
     */
    private var sources: ArrayList<ArrayList<TVSource>>? = null
    private lateinit var recyclerManager: RecyclerManager
    private lateinit var offlineAdapter: DownloadAdapter
    private var repository = OfflineSourceStore.getInstance()

    /**
     * Taken from the application object when the activity is constructed; onItemClicked asks it
     * whether a source is already downloaded.
     */
    private val downloadHelper = (BaseApplication.getInstance() as App).downloadHelper
    /**
     * When non-null, setupMenu adds the advanced download entry, and the click handler reads its
     * packageName and downloadUrl.
     */
    private val advancedConfig = ConfigManager.getConfig().app

    private lateinit var mAdView: AdView

    override fun onDestroy() {
        super.onDestroy()
        mAdView.destroy()
    }

    /**
     * Checks run in a fixed order and the first match wins. A result of 0 means the content can be
     * downloaded. The cast throws when the action is null or is not a DownloadStart.
     */
    private fun getErrorStringRes(action: DownloadAction?): Int {
        val downloadStart = action as DownloadAction.DownloadStart
        if (downloadStart.source != null) {
            return R.string.error_download_not_supported
        }
        if (downloadStart.live) {
            return R.string.error_download_not_supported_live
        }
        if (downloadStart.thumbnailUri != null) {
            return R.string.error_download_poor_internet
        }
        // A null scheme becomes empty, so an address with no scheme or a file scheme gives
        // error_download_misc, while one starting with https gives 0.
        val scheme = downloadStart.uri.scheme ?: ""
        return if (scheme == "http" || scheme == "https") 0 else R.string.error_download_misc
    }

    private fun setupAd() {
        val config = ConfigManager.getConfig()
        val adBottom = config.adConfig.ad_download_bottom
        // The ad_download_bottom flag decides whether the banner requests an ad or is removed from
        // the layout.
        if (adBottom) {
            mAdView.loadAd(AdConfig.createAdRequest())
        } else {
            mAdView.setVisibility(View.GONE)
        }
    }

    private fun startDownload(action: DownloadAction?) {
        val errorStringRes = getErrorStringRes(action)
        // Any nonzero result is shown as a long toast, and nothing is queued.
        if (errorStringRes != 0) {
            Toast.makeText(applicationContext, errorStringRes, Toast.LENGTH_LONG).show()
        } else {
            val downloadStart = action as DownloadAction.DownloadStart
            // A new renderers factory is built for each download and passed to toggleDownload
            // along with the action's key, URI and cache key.
            val renderersFactory = (application as App).downloadHelper.buildRenderersFactory(true)
            (application as App).downloadHelper.videoDownloadManager
                .toggleDownload(action.key, downloadStart.uri, downloadStart.cacheKey, renderersFactory)
        }
    }

    private fun loadTvInfo() {
        try {
            // A failed read is only logged and leaves tvInfo unchanged; onCreate then skips
            // loading sources if tvInfo is null.
            tvInfo = intent.getParcelableExtra<TVInfo>("tag_info")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the new intent the one loadTvInfo reads. Only tvInfo is refreshed here;
        // the grid and menu are not rebuilt.
        setIntent(intent)

        loadTvInfo()
    }

    private fun setupMenu(list: ArrayList<ArrayList<TVSource>>?) {
        try {
            // The advanced entry is added only when the app config has one, and it is always shown
            // on the toolbar.
            advancedConfig?.let {
                toolbar.menu.add(0, R.id.menu_download_advanced, 0, getString(R.string.detail_download_advanced))
                toolbar.menu.findItem(R.id.menu_download_advanced).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            // Non-standard titles get one menu item per line, with the line index as the item id,
            // so the click handler can pass the id straight to refreshSourceList. For example,
            // three lines give ids 0, 1 and 2, labelled 1, 2 and 3.
            if (null != list && list.size > 0 && !AppHelper.isStandardSource(
                    tvInfo!!
                )
            ) {
                val size = list.size
                for (i in 0 until size) {
                    toolbar.menu.add(
                        0,
                        i,
                        0,
                        MessageFormat.format(getString(R.string.download_selected_cdn), i + 1)
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackScreen("DownloadActivity", e.message)
        }

        refreshSourceList(0)

        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            try {
                if (item.itemId == R.id.menu_download_advanced) {
                    // If the advanced download package is not installed, the click opens its
                    // download URL instead of AdvancedActivity.
                    if (!AdvancedDownloadUtils.isPackageInstalled(this@DownloadActivity, advancedConfig.packageName)) {
                        val uri = Uri.parse(advancedConfig.downloadUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                        return@setOnMenuItemClickListener true
                    }

                    AdvancedActivity.start(this@DownloadActivity, tvInfo!!.id.toInt())
                    return@setOnMenuItemClickListener true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                AnalyticsTracker.trackScreen("DownloadActivity", "Advanced download")
                return@setOnMenuItemClickListener true
            }

            // Any other item id is one of the line indexes added above.
            refreshSourceList(item.itemId)
            true
        }
    }

    private fun refreshSourceList(index: Int) {
        try {
            if (offlineAdapter.dataList != null) {
                // The old size is read before the list is cleared, so the whole range can be
                // announced as removed. For example, 5 items give removeIndex 4 and a removal of
                // positions 0 to 4.
                val removeIndex = offlineAdapter.dataList.size - 1
                offlineAdapter.setDataList(null)
                recyclerManager.notifyItemRangeRemoved(0, removeIndex + 1)
            }

            // Standard sources list every line together; otherwise only the chosen line is shown.
            val result: List<TVSource> = if (AppHelper.isStandardSource(tvInfo!!)) {
                val local = ArrayList<TVSource>()
                for (list in sources!!) {
                    local.addAll(list)
                }
                local
            } else {
                // index comes from a menu item id, so it matches a position in sources.
                sources!![index]
            }
            offlineAdapter.setDataList(result)
            recyclerManager.notifyItemRangeInserted(0, offlineAdapter.itemCount)

            // Each source is marked selected when OfflineSourceStore already has its address, so
            // saved sources show as checked.
            for (source in offlineAdapter.dataList) {
                source.selected = repository.exists(source.address)
            }
            recyclerManager.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Callback for the loadSources request made in onCreate; the menu and the grid are built only
     * after it arrives.
     */
    override fun onLoaded(loadedSources: ArrayList<ArrayList<TVSource>>?) {
        sources = loadedSources
        setupMenu(loadedSources)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        loadTvInfo()

        mAdView = findViewById(R.id.adView)

        toolbar = findViewById<Toolbar>(R.id.toolbar_download)
        ToolbarUtil.setupNavigation(this, toolbar, true)

        offlineRecyclerView = findViewById(R.id.offlineRecyclerView)
        offlineRecyclerView.setNestedScrollingEnabled(false)
        offlineRecyclerView.addItemDecoration(EdgeSpacingDecoration(8))
        recyclerManager = RecyclerManager(offlineRecyclerView)
        // Four items per row.
        recyclerManager.setLayoutManager(GridLayoutManager(this, 4))
        offlineAdapter = DownloadAdapter()
        recyclerManager.setAdapter(offlineAdapter)
        recyclerManager.setOnItemClickListener(this)

        setupAd()

        tvInfo?.let { PlaySourceLoader.getInstance().loadSources(it.id.toInt(), this) }

        AnalyticsTracker.trackScreenOnly("DownloadActivity")
    }

    public override fun onResume() {
        super.onResume()
        mAdView.resume()
    }

    public override fun onPause() {
        super.onPause()
        mAdView.pause()
    }

    override fun onItemClicked(recyclerView: RecyclerView?, position: Int, view: View?) {
        // Taps are ignored when there is no title, when the list is empty, or when the source is
        // already checked, so each source is saved at most once per checked state.
        if (tvInfo == null) return
        if (offlineAdapter.itemCount == 0) return
        val source = offlineAdapter.dataList[position]
        if (source.selected) return
        source.selected = true
        recyclerManager.notifyItemChanged(position)

        // The source is saved even when it is already downloaded, so it stays checked on the next
        // refresh.
        repository.saveSource(tvInfo!!, source)
        val isDownloaded = downloadHelper.videoDownloadManager.isDownloaded(Uri.parse(source.address))
        Log.e("download", "isDownloaded=$isDownloaded")
        if (!isDownloaded) {
            // Joins the title and source name with no separator between them.
            val contentName: String = tvInfo?.title + source.name
            val uri = Uri.parse(source.address)
            startDownload(DownloadAction.DownloadStart(contentName, uri, null, false, null, null, null, null))
        }
    }

    inner class SourceViewHolder(v: View) : BaseViewHolder<TVSource>(v) {
        /**
         * The item layout must contain a CheckedTextView with id tag, or the !! throws when the
         * holder is created.
         */
        private val label = v.findViewById<CheckedTextView>(R.id.tag)!!
        override fun bind(data: TVSource) {
            label.text = data.name
            // The checked state mirrors TVSource.selected, which refreshSourceList and
            // onItemClicked set.
            label.isChecked = data.selected
        }
    }

    inner class DownloadAdapter : BaseAdapter<BaseViewHolder<TVSource>, TVSource>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TVSource> {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_box, parent, false)
            return SourceViewHolder(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder<TVSource>, position: Int) {
            // getData supplies the TVSource at this position from the list given to setDataList.
            holder.bind(getData(position))
        }
    }

    companion object {
        /**
         * Uses FLAG_ACTIVITY_NEW_TASK so that a context which is not an activity can start it. The
         * title goes under the key that loadTvInfo reads.
         */
        fun start(context: Context, tvInfo: TVInfo, dataList: ArrayList<TVSource>) {
            context.startActivity(
                Intent(context, DownloadActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("tag_info", tvInfo)
            )
        }
    }
}
