/*
 * Runs the detail screen for one title. onCreate reads the intent extras and calls loadMovie,
 * which opens the saved play record and asks the presenter for data. The presenter answers through
 * showInfo, showSourceGroups and showRelated. The chosen line's source list goes to the app-wide
 * player manager, and an embedded PlayerView shows playback. selectedIndex and groupIndex are kept
 * in step with the player and the play record. The player is attached in onResume and detached in
 * onPause. onBackPressed saves progress before it clears the sources.
 */
package com.dralezo.flobber.module.movie

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckedTextView
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dralezo.flobber.App
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.db.FavoriteDao
import com.dralezo.flobber.db.PlayHistoryDao
import com.dralezo.flobber.db.SourceDB
import com.dralezo.flobber.db.TvRecord
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.decoration.HorizontalSpacingDecoration
import com.dralezo.flobber.helper.AdConfig
import com.dralezo.flobber.helper.AnalyticsTracker
import com.dralezo.flobber.helper.AppHelper
import com.dralezo.flobber.helper.ImageLoader
import com.dralezo.flobber.helper.Logger
import com.dralezo.flobber.helper.PlayerManager
import com.dralezo.flobber.helper.ToolbarUtil
import com.dralezo.flobber.helper.ViewFader
import com.dralezo.flobber.module.billing.BillingActivity
import com.dralezo.flobber.module.billing.viewmodel.BillingViewModel
import com.dralezo.flobber.module.download.DownloadActivity
import com.dralezo.flobber.module.play.NoisyBroadcastReceiver
import com.dralezo.flobber.module.play.PlaySource
import com.dralezo.flobber.module.play.PlaySourceLoader
import com.dralezo.flobber.module.play.PlayTimeRecord
import com.dralezo.flobber.module.play.PlayerActivity
import com.dralezo.flobber.module.source.SourceActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.framework.utils.MD5Util
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.MessageFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 电视剧信息界面
 */
class MovieInfoActivity : BaseActivity(), MovieInfoView {
    /**
     * Registered in onResume and unregistered in onPause, so it is active only while the screen is
     * in the foreground.
     */
    private val noisyReceiver = NoisyBroadcastReceiver()
    private lateinit var playView: PlayerView//播放器
    private lateinit var recyclerManager: RecyclerManager//路由节目适配器
    /**
     * Null until showInfo delivers it. reportVideoEvent and bindMovieInfo skip their work while it
     * is null.
     */
    private var tvInfo: TVInfo? = null//影片信息
    //当前分组位置
    private var groupIndex: Int = 0
    //所有所有分组列表
    private var sourceGroups: ArrayList<ArrayList<TVSource>>? = null
    //历史数据库
    private val historyDb = PlayHistoryDao()
    /**
     * Internal so FavoriteClickListener can add and remove entries.
     */
    internal val favoriteDb = FavoriteDao()
    /**
     * Fades the banner ad in once adListener reports that it has loaded.
     */
    private val viewFader = ViewFader(App.getContext())
    //选择索引
    private var selectedIndex = RecyclerView.NO_POSITION
    //点击播放
    private var playRequested = false
    //订阅
    private lateinit var billingViewModel: BillingViewModel
    /**
     * Mirrors the billing view model's last non-null state and stays false until the first state
     * arrives. The subscribe button uses it to pick between the billing screen and SourceActivity.
     */
    private var entitled: Boolean = false
    /**
     * Set only in onBackPressed, just before saveTimeRecord. Its MD5 hash keys the stored resume
     * time.
     */
    private var sourceAddress: String? = null
    /**
     * Captured with sourceAddress in onBackPressed. This value, not the time read inside
     * saveTimeRecord, is what gets upserted under the source's hashed address.
     */
    private var playPosition: Long = 0

    /**
     * Receives loadSource from loadMovie and is detached in onDestroy. Its results come back
     * through the MovieInfoView callbacks.
     */
    lateinit var presenter: MovieInfoPresenter

    private lateinit var recyclerView: RecyclerView//节目列表
    private lateinit var recRecyclerView: RecyclerView//推荐列表
    private lateinit var adapter: TVSourceAdapter//节目适配器
    private lateinit var recRecyclerManager: RecyclerManager
    private lateinit var adView: AdView
    private lateinit var ivDown: ImageView
    private lateinit var tvExpand: TextView
    private lateinit var progressLoading: ContentLoadingProgressBar
    /**
     * Internal so FavoriteClickListener can flip its checked state. bindMovieInfo sets its initial
     * state from favoriteDb.
     */
    internal lateinit var ckFavorite: AppCompatCheckedTextView
    private lateinit var tvInfoTag: TextView
    private lateinit var nativeBannerAdContainer: LinearLayout
    /**
     * Assigned in loadMovie. showSourceGroups and saveTimeRecord read its route and position, so
     * loadMovie must run before either of them.
     */
    private lateinit var playTimeRecord: PlayTimeRecord

    /**
     * Returns the adapter item at selectedIndex. It returns null when nothing is selected
     * (NO_POSITION is -1), when the list is empty, or when the index is past its end. Any
     * exception, such as an adapter not yet initialised, also yields null.
     */
    private fun getCurrentSource(): TVSource? {
        try {
            if (selectedIndex < 0) return null
            return if (adapter.itemCount > 0 && selectedIndex < adapter.itemCount)
                adapter.getData(selectedIndex)
            else
                null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * The banner stays hidden until it loads. onPause clears this listener and onResume sets it
     * again.
     */
    private val adListener = object : AdListener() {
        override fun onAdLoaded() {
            viewFader.show(adView)
        }
    }

    /**
     * Loads the top banner only when the remote config flag ad_detail_banner is set. Load failures
     * are swallowed.
     */
    private fun setupBannerAd() {
        val config = ConfigManager.getConfig()
        if (config.adConfig.ad_detail_banner) {
            try {
                adView.adListener = adListener
                adView.loadAd(AdConfig.createAdRequest())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Outside mainland China this shows a Facebook native banner, but only when ad_detail_bottom
     * is set. Inside mainland China it always adds a medium-rectangle AdMob view, whatever that
     * flag says. Exceptions are printed and the container stays empty.
     */
    private fun setupNativeAd() {
        try {
            if (!AppHelper.isChinaMainland(this)) {
                val config = ConfigManager.getConfig()
                if (config.adConfig.ad_detail_bottom) {
                    val nativeBannerAd =
                        NativeBannerAd(this, "YOUR_FB_PLACEMENT_ID")
                    val nativeAdListener = object : NativeAdListener {
                        override fun onMediaDownloaded(ad: Ad?) {
                            Logger.logDebug("facebook_ads", "onMediaDownloaded")
                        }

                        override fun onLoggingImpression(ad: Ad?) {
                            Logger.logDebug("facebook_ads", "onLoggingImpression")
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            Logger.logDebug("facebook_ads", "onAdLoaded")
                            // The view is rendered only after a successful load, so an error
                            // leaves the container empty.
                            val nativeAdView = NativeBannerAdView.render(
                                this@MovieInfoActivity,
                                nativeBannerAd,
                                NativeBannerAdView.Type.HEIGHT_100
                            )
                            nativeBannerAdContainer.addView(nativeAdView)
                        }

                        override fun onError(ad: Ad?, adError: AdError?) {
                            Logger.logDebug(
                                "facebook_ads",
                                "onError " + adError?.errorCode + " " + adError?.errorMessage
                            )
                        }

                        override fun onAdClicked(ad: Ad?) {
                            Logger.logDebug("facebook_ads", "onAdClicked")
                        }
                    }
                    nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build()
                    )
                }
            } else {
                // This local view shadows the banner field. It lives only inside the bottom
                // container.
                val adView = AdView(this)
                adView.adSize = AdSize.MEDIUM_RECTANGLE
                adView.adUnitId = getString(R.string.iddetailbottom)
                adView.loadAd(AdConfig.createAdRequest())
                nativeBannerAdContainer.addView(adView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The view model is scoped to this activity. Null states are ignored, so entitled keeps its
     * last value.
     */
    private fun setupBilling() {
        val factory = ViewModelProvider(this)
        billingViewModel = factory.get(BillingViewModel::class.java)
        billingViewModel.state.observe(this, Observer { state ->
            if (state != null) {
                Logger.logDebug("VIEW_MODEL", "entitled=" + state.entitled)
                entitled = state.entitled
            }
        })
    }

    /**
     * Builds the horizontal strip of playable sources. Tapping an item plays the whole list
     * starting from that index.
     */
    private fun setupRecyclerView() {
        // With nested scrolling off, the strip does not take part in the enclosing page's scroll.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(HorizontalSpacingDecoration(8))
        recyclerManager = RecyclerManager(recyclerView)
        recyclerManager.setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        adapter = TVSourceAdapter()
        recyclerManager.setAdapter(adapter)
        recyclerManager.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(view: RecyclerView?, position: Int, v: View?) {
                playSourceAt(position)
            }
        })
    }

    /**
     * Builds the vertical list of related titles. Its item click listener is attached only once
     * showRelated delivers data.
     */
    private fun setupRecRecyclerView() {
        recRecyclerView.isNestedScrollingEnabled = false
        recRecyclerView.addItemDecoration(EdgeSpacingDecoration(8))
        recRecyclerManager = RecyclerManager(recRecyclerView)
        recRecyclerManager.setLayoutManager(LinearLayoutManager(this))
        recRecyclerManager.setAdapter(recAdapter)
    }

    /**
     * selectedIndex is set before the bounds check, so an out-of-range position leaves it past the
     * end and getCurrentSource returns null. The early return also skips reportVideoEvent. On
     * success, the whole list is handed to the player manager starting at position, and only that
     * item is marked selected. A failure pauses the shared player.
     */
    private fun playSourceAt(position: Int) {
        try {
            selectedIndex = position
            if (position >= adapter.itemCount) {
                return
            }
            recyclerView.scrollToPosition(position)
            this.tvInfo?.tvSource = getCurrentSource()
            // Stops the previous playback before the new list replaces it.
            App.getPlayerManager().stop()
            App.getPlayerManager().setSources(adapter.dataList).playFrom(position)
                .also { playView.setPlayer(it) }
            // For position 2 in a list of 4, only item 2 gets selected = true and the other three
            // are cleared.
            for (i in 0 until adapter.dataList.size) {
                adapter.dataList[i].selected = i == selectedIndex
            }
            recyclerManager.notifyDataSetChanged()
            // The delayed call from showSourceGroups can arrive after the screen has left the
            // foreground. In that case the source is loaded but not started.
            if (!isForeground) {
                playView.getPlayer()?.setPlayWhenReady(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            App.getPlayerManager().player.setPlayWhenReady(false)
        }

        reportVideoEvent()
    }

    /**
     * Resets the selection to the first item and opens the play record keyed by the title id. It
     * then shows the cover with a placeholder and asks the presenter for sources. id.toInt()
     * throws NumberFormatException for a non-numeric id.
     */
    private fun loadMovie(id: String, sid: String?, cover: String, updateTime: String?) {
        selectedIndex = 0
        playTimeRecord = PlayTimeRecord.getOrCreate()
        playTimeRecord.open(id)
        val opt = RequestOptions()
            .placeholder(R.mipmap.image_default)
        Glide.with(this)
            .load(cover)
            .apply(opt)
            .into(findViewById<ImageView>(R.id.ivInfoCover))

        presenter.loadSource(id.toInt(), updateTime)
    }

    /**
     * Stops playback, empties the source list with a removal notification, and clears
     * PlaySourceLoader's data. It then drops the groups and returns to the first line.
     */
    private fun clearSources() {
        App.getPlayerManager().stop()
        if (adapter.dataList != null) {
            val count = adapter.dataList.size
            adapter.dataList.clear()
            recyclerManager.notifyItemRangeRemoved(0, count)
        }
        PlaySourceLoader.clear()
        sourceGroups = null
        groupIndex = 0
    }

    /**
     * Saves nothing once playback has ended or the player is idle. Line, index and time are read on the
     * calling thread, and storage writes run on a background coroutine not tied to this activity.
     */
    private fun saveTimeRecord() {
        try {
            if (App.getPlayerManager().player.playbackState != Player.STATE_ENDED
                && App.getPlayerManager().player.playbackState != Player.STATE_IDLE
            ) {
                val index = App.getPlayerManager().currentIndex
                val time = App.getPlayerManager().player.currentPosition
                // The route is copied too, because clearSources resets groupIndex right after this
                // method returns in onBackPressed.
                val route = groupIndex
                CoroutineScope(Job() + Dispatchers.Default).launch {
                    playTimeRecord.saveProgress(route, index, time)
                    Logger.logDebug("MovieInfoActivity", "saveTimeRecord $time")
                    // The MD5 of the address is the same key showSourceGroups passes to findByUrl.
                    // The position saved here becomes the seek target the next time this source is
                    // opened.
                    if (!TextUtils.isEmpty(sourceAddress)) {
                        SourceDB.getDatabase(application).recordDao
                            .upsert(MD5Util.MD5(sourceAddress), playPosition)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //显示路由选择界面
    private fun showRouteDialog() {
        // Does nothing until the source list exists. Exceptions, including a null tvInfo, are
        // printed and the dialog is not shown.
        try {
            if (adapter.dataList != null) {
                // The dialog gets the title id, the current line and the current item so it can
                // show the current selection. Its choice comes back through routeSelectListener.
                val dialogFragment =
                    RouteSelectDialogFragment.newInstance(tvInfo!!.id.toInt(), groupIndex, selectedIndex)
                dialogFragment.setRouteListener(routeSelectListener)
                dialogFragment.show(supportFragmentManager, "")
                // Playback pauses while the dialog is open. routeSelectListener restarts it
                // through playSourceAt.
                App.getPlayerManager().player.setPlayWhenReady(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds the screen name "video_" + title + "_" + source name, or "video_" + title + "_" when
     * no source is selected. It sends nothing while tvInfo is null.
     */
    private fun reportVideoEvent() {
        val info = tvInfo
        if (info != null) {
            val title = StringBuilder()
            if (info.tvSource != null) {
                title.append("video_").append(info.title).append("_")
                        .append(info.tvSource!!.name)
            } else {
                title.append("video_").append(info.title).append("_")
            }
            AnalyticsTracker.trackScreenOnly(title.toString())
        }
    }

    //展示影片信息
    private fun bindMovieInfo() {
        // Fills the header from tvInfo, passing each text field through stripHtml. Any exception
        // stops the rest of the binding, so later fields keep their layout defaults.
        try {
            val info = tvInfo
            if (info != null) {
                findViewById<TextView>(R.id.tvInfoTitle).text =
                    AppHelper.stripHtml(info.title)
                findViewById<TextView>(R.id.tvInfoPublish).text =
                    getString(R.string.film_publish) + AppHelper.stripHtml(info.publish)

                val area = StringBuilder()
                // An empty area shows the area label followed by the "unknown" string.
                if (TextUtils.isEmpty(info.area)) {
                    area.append(getString(R.string.film_area)).append(getString(R.string.unknown))
                } else {
                    area.append(getString(R.string.film_area))
                        .append(AppHelper.stripHtml(info.area))
                }
                findViewById<TextView>(R.id.tvInfoArea).text = area.toString()

                findViewById<TextView>(R.id.tvInfoStarring).text =
                    getString(R.string.film_actor) + AppHelper.stripHtml(info.starring)

                findViewById<TextView>(R.id.tvInfoDirector).text =
                    getString(R.string.film_director) + AppHelper.stripHtml(info.director)

                findViewById<TextView>(R.id.tvInfoReleased).text =
                    getString(R.string.film_time) + AppHelper.stripHtml(info.released)

                findViewById<TextView>(R.id.tvInfoDesc).text =
                    AppHelper.stripHtml(info.desc)

                if (!TextUtils.isEmpty(info.tags)) {
                    tvInfoTag.text =
                        getString(R.string.tv_tag) + AppHelper.stripHtml(info.tags)
                } else {
                    tvInfoTag.text = getString(R.string.tv_tag)
                }

                // The link row is hidden when there is no link. Otherwise tapping it opens the
                // link in WebActivity.
                if (TextUtils.isEmpty(info.link)) {
                    findViewById<TextView>(R.id.tvInfoLink).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tvInfoLink).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvInfoLink).text =
                        AppHelper.stripHtml(info.link)
                    findViewById<TextView>(R.id.tvInfoLink).setOnClickListener(
                        LinkClickListener(
                            info, this
                        )
                    )
                }

                // The initial checked state comes from favoriteDb, looked up by the numeric title
                // id. FavoriteClickListener toggles it from then on.
                ckFavorite.isChecked = favoriteDb.contains(info.id.toInt())
                ckFavorite.setOnClickListener(FavoriteClickListener(info, this))


                // A t_type of 0 hides the line selector. The same value makes showSourceGroups
                // merge all groups into one list.
                if (info.t_type == 0) {
                    tvExpand.visibility = View.GONE
                } else {
                    tvExpand.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Marks that play was requested and opens PlayerActivity with request code 1. onActivityResult
     * resumes the shared player when that code returns.
     */
    private val playClickListener = View.OnClickListener { v ->
        if (v.id == R.id.btnInfoPlay) {
            try {
                playRequested = true
                val title = tvInfo?.title ?: ""
                val source = PlaySource(title)
                PlayerActivity.startForResult(this@MovieInfoActivity, source, 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Swaps the strip to the chosen group and plays the chosen item. sourceGroups must already
     * have been set by showSourceGroups, or the !! throws.
     */
    private val routeSelectListener = object : RouteSelectDialogFragment.RouteSelectListener {
        override fun onRouteSelected(routeName: String?, groupPosition: Int, childPosition: Int) {
            // The label shows the route name from the dialog, replacing the "current line" text
            // set in showSourceGroups.
            tvExpand.text = routeName
            groupIndex = groupPosition
            selectedIndex = childPosition
            adapter.dataList = sourceGroups!![groupPosition]
            recyclerManager.notifyDataSetChanged()
            playSourceAt(childPosition)
        }
    }

    /**
     * Runs from onResume and onTracksChanged. It moves the checkmark from selectedIndex to the
     * player manager's current index, because the player can advance through the list on its own.
     * It then scrolls to that item and records it in play history. Nothing happens while
     * selectedIndex is at or past the list size, and exceptions are only printed.
     */
    private fun syncSourceSelection() {
        try {
            if (adapter.dataList != null) {
                if (selectedIndex < adapter.dataList.size) {
                    adapter.dataList[selectedIndex].selected = false
                    // The player manager's index is taken as the source of truth and overwrites
                    // the index this screen chose.
                    selectedIndex = App.getPlayerManager().currentIndex
                    adapter.dataList[selectedIndex].selected = true
                    recyclerManager.notifyDataSetChanged()
                    recyclerView.scrollToPosition(selectedIndex)

                    val currentSource = getCurrentSource()
                    if (tvInfo != null && currentSource != null) {
                        // The history write runs on the Default dispatcher in a scope not tied to
                        // this activity, so it can finish after the screen closes.
                        CoroutineScope(Job() + Dispatchers.Default).launch {
                            historyDb.save(tvInfo!!, currentSource)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Stops playback and opens a new detail screen with the same extra keys onCreate reads.
     * Finishing this one keeps only one detail screen on the stack.
     */
    private val recItemClickListener = object : ItemClickSupport.OnItemClickListener {
        override fun onItemClicked(view: RecyclerView?, position: Int, v: View?) {
            App.getPlayerManager().stop()
            val info = recAdapter.getData(position)
            val intent = Intent(this@MovieInfoActivity, MovieInfoActivity::class.java)
                .putExtra("id", info.id)
                .putExtra("sid", info.source_id)
                .putExtra("image", info.image_url)
                .putExtra("update_time", info.update_time)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Declared after the listeners that use it. They read it only when clicked, after construction
     * has finished.
     */
    private val recAdapter = TVInfoAdapter()

    /**
     * Binds one related-title row. If stripHtml throws on the description, the raw description is
     * shown instead.
     */
    class TVInfoViewHolder(itemView: View) : BaseViewHolder<TVInfo>(itemView) {
        private val icon = itemView.findViewById<ImageView>(R.id.ivIcon)

        private val tvItemTitle = itemView.findViewById<TextView>(R.id.tvItemTitle)

        private val tvItemDesc = itemView.findViewById<TextView>(R.id.tvItemDesc)

        override fun bind(data: TVInfo) {
            tvItemTitle.text = data.title
            try {
                tvItemDesc.text = AppHelper.stripHtml(data.desc)
            } catch (e: Exception) {
                tvItemDesc.text = data.desc
            }

            ImageLoader.load(icon, data.image_url)
        }
    }

    /**
     * The download action pauses playback and passes the current source list to DownloadActivity.
     * The share action sends the title followed by a store link. Both need tvInfo, and the
     * listener always returns true, so every menu click is consumed.
     */
    private val menuClickListener = androidx.appcompat.widget.Toolbar.OnMenuItemClickListener { item ->
        try {
            when (item!!.itemId) {
                R.id.action_down -> {
                    if (adapter.dataList != null) {
                        App.getPlayerManager().player.setPlayWhenReady(false)
                        DownloadActivity.start(
                            this@MovieInfoActivity,
                            tvInfo!!,
                            adapter.dataList as ArrayList<TVSource>
                        )
                    }
                }
                R.id.action_share -> {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    // The new-task flag is set on the share intent before it is wrapped in the
                    // chooser.
                    shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    shareIntent.putExtra(Intent.EXTRA_TITLE, tvInfo!!.title)
                    shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        tvInfo!!.title + " https://play.google.com/store/apps/details?id=" + "com.dralezo.flobber"
                    )
                    startActivity(Intent.createChooser(shareIntent, "Share"))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        true
    }

    /**
     * Views are looked up before the helpers that use them: the ad setups need the ad containers,
     * and setupRecyclerView needs recyclerView. The intent extras are read last, so loadMovie runs
     * with every view and listener ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_info)
        toolbar = findViewById(R.id.toolbar)//初始化工具栏
        adView = findViewById(R.id.adView)//初始化广告
        ivDown = findViewById(R.id.ivDown)
        tvExpand = findViewById(R.id.tvExpand)
        val paint = tvExpand.paint
        paint.flags = Paint.UNDERLINE_TEXT_FLAG;
        progressLoading = findViewById(R.id.progressLoading)//初始化进度条
        ckFavorite = findViewById(R.id.ckFavorite)
        tvInfoTag = findViewById(R.id.tvInfoTag)
        nativeBannerAdContainer = findViewById(R.id.fbNativeAd)
        ToolbarUtil.setupNavigation(this, toolbar, true)
        ViewCompat.setTransitionName(findViewById(R.id.ivInfoCover), "cover")
        playView = findViewById(R.id.playView)//初始化播放器
        recyclerView = findViewById(R.id.recyclerView)//初始化播放源列表
        recRecyclerView = findViewById(R.id.recRecyclerView)//初始化推荐源列表
        findViewById<View>(R.id.btnInfoPlay).setOnClickListener(playClickListener)
        setupBannerAd()
        setupNativeAd()
        // Tapping the toolbar is forwarded to the player view as a click.
        toolbar.setOnClickListener {
            playView.performClick()
        }
        toolbar.inflateMenu(R.menu.menu_movie_info)
        toolbar.setOnMenuItemClickListener(menuClickListener)
        Linkify.addLinks(findViewById<TextView>(R.id.tvInfoLink), Linkify.WEB_URLS)
        // Toggles the description between 3 and 20 lines and rotates the arrow to match. Any other
        // maxLines value counts as expanded and collapses to 3.
        ivDown.setOnClickListener {
            try {
                if (findViewById<TextView>(R.id.tvInfoDesc).maxLines == 3) {
                    findViewById<TextView>(R.id.tvInfoDesc).maxLines = 20
                    ivDown.animate().rotation(180f)
                } else {
                    findViewById<TextView>(R.id.tvInfoDesc).maxLines = 3
                    ivDown.animate().rotation(0f)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        tvExpand.setOnClickListener {
            showRouteDialog()
        }
        val linkPaint = findViewById<TextView>(R.id.tvInfoLink).paint
        linkPaint.flags = Paint.UNDERLINE_TEXT_FLAG;
        setupRecyclerView()
        setupRecRecyclerView()
        // The brightness and playback-speed settings are reset on every new detail screen.
        PlayerManager.resetScreenBrightness(this)
        App.getPlayerManager().resetPlaybackSpeed()
        setupBilling()
        // Users without an entitlement go to the billing screen. Entitled users open
        // SourceActivity for this title. Either way playback pauses.
        findViewById<TextView>(R.id.tvSubscribe).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                try {
                    if(!entitled) {
                        BillingActivity.launch(this@MovieInfoActivity)
                        App.getPlayerManager().player.setPlayWhenReady(false)
                        return
                    }
                    SourceActivity.launch(this@MovieInfoActivity, tvInfo!!.id.toInt())
                    App.getPlayerManager().player.setPlayWhenReady(false)
                } catch (e: Exception) {
                        e.printStackTrace()
                }
            }
        })
        // The "id" and "image" extras are required, and the !! throws if either is missing. "sid"
        // and "update_time" may be null.
        val id = intent.getStringExtra("id")!!
        val sid = intent.getStringExtra("sid")
        val image = intent.getStringExtra("image")!!
        val updateTime = intent.getStringExtra("update_time")

        loadMovie(id, sid, image, updateTime)
    }

    /**
     * Stores the title, clears PlaySourceLoader's data and fills the header views.
     */
    override fun showInfo(tvInfo: TVInfo) {
        this.tvInfo = tvInfo
        PlaySourceLoader.clear()
        bindMovieInfo()
    }

    /**
     * A null list is ignored. The click listener is attached only once data has arrived.
     */
    override fun showRelated(related: List<TVInfo>?) {
        if (related != null) {
            recAdapter.dataList = related
            recRecyclerManager.notifyDataSetChanged()
            recRecyclerManager.setOnItemClickListener(recItemClickListener)
        }
    }

    /**
     * Shows related titles with item_list_related rows, binding each through TVInfoViewHolder.
     */
    class TVInfoAdapter : BaseAdapter<BaseViewHolder<TVInfo>, TVInfo>() {
        override fun onBindViewHolder(holder: BaseViewHolder<TVInfo>, position: Int) {
            holder.bind(getData(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TVInfo> {
            return TVInfoViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_list_related, parent, false)
            )
        }
    }

    /**
     * Shows the sources of the current line as item_text rows.
     */
    class TVSourceAdapter : BaseAdapter<BaseViewHolder<TVSource>, TVSource>() {

        override fun onBindViewHolder(holder: BaseViewHolder<TVSource>, position: Int) {
            holder.bind(getData(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TVSource> {
            return TVSourceViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_text,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Request code 1 comes from the play button. The shared player resumes regardless of
     * resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1) {
            App.getPlayerManager().player.setPlayWhenReady(true)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The checkmark mirrors the source's selected flag, which playSourceAt and syncSourceSelection
     * maintain.
     */
    class TVSourceViewHolder(itemView: View) : BaseViewHolder<TVSource>(itemView) {
        private val ctvTitle: CheckedTextView = itemView.findViewById<CheckedTextView>(R.id.tvItemTitle)!!

        override fun bind(data: TVSource) {
            ctvTitle.text = data.name
            ctvTitle.isChecked = data.selected
        }
    }

    /**
     * The position and address are captured before clearSources stops the player and empties the
     * list. After that, neither the player position nor getCurrentSource would give the values
     * saveTimeRecord needs.
     */
    override fun onBackPressed() {
        this.playPosition = App.getPlayerManager().player.currentPosition
        this.sourceAddress = getCurrentSource()?.address
        saveTimeRecord()
        clearSources()
        // The player view is hidden before the screen closes.
        playView.visibility = View.INVISIBLE
        super.onBackPressed()
    }

    override fun onDestroy() {
        adView.destroy()
        presenter.onDetachView()
        super.onDestroy()
    }

    /**
     * Intentionally empty; this screen needs no action for this callback.
     */
    override fun onEnd() {}

    /**
     * Detaches the listener and the player from this view, so the shared player is not bound to a
     * paused screen. The noisy receiver is also unregistered. An exception here is only reported
     * as an analytics screen event.
     */
    override fun onPause() {
        adView.pause()
        adView.adListener = null
        super.onPause()
        progressLoading.visibility = View.GONE
        try {
            playView.getPlayer()?.removeListener(playerListener)
            playView.setPlayer(null)
        } catch (e: Exception) {
            AnalyticsTracker.trackScreen("MovieInfoPause", "onPause");
        }

        NoisyBroadcastReceiver.unregister(this, noisyReceiver)
    }

    /**
     * Playback resumes when the screen returns from the stopped state.
     */
    override fun onRestart() {
        super.onRestart()
        App.getPlayerManager().player.setPlayWhenReady(true)
    }

    /**
     * The player is attached before syncSourceSelection reads its index. The listener and noisy
     * receiver are added last and removed again in onPause.
     */
    override fun onResume() {
        super.onResume()
        adView.resume()
        adView.setAdListener(adListener)

        playView.setPlayer(App.getPlayerManager().player)
        syncSourceSelection()
        App.getPlayerManager().player.addListener(playerListener)
        NoisyBroadcastReceiver.register(this, noisyReceiver)
    }

    /**
     * Restores the saved line from the play record. The label shows it one-based: route 0 shows
     * "1". The list is emptied, or created on first use. For t_type 0, every group is merged:
     * groups of 3 and 2 give 5 items. Otherwise only the saved line's group is shown.
     */
    override fun showSourceGroups(sources: ArrayList<ArrayList<TVSource>>?) {
        try {
            sourceGroups = sources
            groupIndex = playTimeRecord.route
            tvExpand.text = MessageFormat.format(getString(R.string.current_line), groupIndex + 1)
            if (adapter.dataList != null) {
                val count = adapter.dataList.size
                adapter.dataList.clear()
                recyclerManager.notifyItemRangeRemoved(0, count)
            } else {
                adapter.dataList = ArrayList()
            }
            if (sources != null) {
                val current = ArrayList<TVSource>()
                if (tvInfo != null && tvInfo!!.t_type == 0) {
                    sources.forEach {
                        current.addAll(it)
                    }
                } else {
                    current.addAll(sources[groupIndex])
                }
                adapter.dataList.addAll(current)
            }
            recyclerManager.notifyDataSetChanged()
            // After 300 ms on the player view's handler, the saved item starts playing. Its stored
            // resume time is then looked up.
            playView.postDelayed({
                val position = playTimeRecord.position
                if (adapter.dataList.size > 0) {
                    playSourceAt(position)

                    // The lookup runs on an IO thread and emits at most one record, then never
                    // completes. With no stored record, no seek happens. SourceSeekConsumer
                    // applies the result on the main thread.
                    Observable.create(ObservableOnSubscribe<TvRecord> {
                        try {
                            val source = adapter.getData(position)
                            val record = SourceDB.getDatabase(application).recordDao
                                .findByUrl(MD5Util.MD5(source.address))
                            if (record != null) {
                                it.onNext(record)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(SourceSeekConsumer)
                }
            }, 300L)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Buffering shows the loading spinner and any other state hides it. A track change, such as
     * the player moving on to the next source, resyncs the highlighted item.
     */
    private val playerListener = object : Player.EventListener {
        //播放加载状态
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            progressLoading.visibility = if (playbackState == Player.STATE_BUFFERING)
                View.VISIBLE
            else
                View.GONE
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            syncSourceSelection()
        }

        // Intentionally empty; position jumps need no handling here.
        override fun onPositionDiscontinuity(reason: Int) {
        }
    }
}
