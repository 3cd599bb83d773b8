/*
 * Shows search results for the current category filters in a grid that loads more rows as the user
 * scrolls, with at most one Facebook and one AdMob native ad row mixed in. onViewCreated wires the
 * pull-to-refresh, the grid layout and a LoadMoreHelper around the shared MainAdapter, then starts
 * the first search and the ad request. Searches go through the presenter of the hosting activity,
 * which must be a MainActivity, and updateList merges each page of results into the adapter. Ad
 * listeners only set loaded flags, so an ad row joins the list on a later updateList call, not
 * when the ad arrives.
 */
package com.dralezo.flobber.module.main

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.util.Pair
import com.dralezo.flobber.R

class CateFragment : androidx.fragment.app.Fragment(), com.eldevik.load.ItemClickSupport.OnItemClickListener, com.eldevik.load.OnLoadMoreListener {
    /**
     * The Loaded flags are set by the ad callbacks; the Added flags record whether that ad row is
     * already in the current list and are cleared whenever a first page replaces the list.
     */
    private var facebookAdLoaded = false
    private var facebookAdAdded = false
    private var admobAdAdded = false
    private var admobAdLoaded = false

    private lateinit var swipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    private lateinit var loadMoreHelper: com.dralezo.flobber.loadmore.LoadMoreHelper
    private var cateListAdapter: MainAdapter = com.dralezo.flobber.module.main.MainAdapter()
    private lateinit var recyclerView:androidx.recyclerview.widget.RecyclerView
    private lateinit var gridLayoutManager: androidx.recyclerview.widget.GridLayoutManager

    /**
     * With column_number 3, the load status row and the Facebook ad row span all 3 columns, while
     * title rows and AdMob rows (1002) take 1; spanCount is read on every call, so it follows
     * rotation.
     */
    private val spanSizeLookup: androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup = object : androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val viewType = cateListAdapter.getItemViewType(position)
            // The load status row (-1) and the Facebook ad row (1001) take the whole width
            if (viewType == -1 || viewType == 1001) {
                return (recyclerView.layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount
            }
            return 1
        }
    }

    /**
     * Resubmits the current keyword plus the cate, tags, year and area filters from ConfigManager;
     * which page is fetched is left to the presenter's page state.
     */
    private fun requestData() {
        com.eldevik.framework.utils.KeyboardUtil.hideKeyboard(activity)

        val config = com.dralezo.flobber.common.ConfigManager.getInstance()

        (activity as MainActivity).presenter
                .submitSearch((activity as MainActivity).keyword, config.cate, config.tags, config.year, config.area)
    }


    fun hideRefresh() {
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Returns early when detached, because the presenter lookup needs the activity; the page state
     * decides between replacing the list and appending to it.
     */
    fun updateList(data: List<com.dralezo.flobber.common.TVInfo>) {
        if(activity == null) return
        val pageState = (activity as MainActivity).presenter.getPage()
        // Captured before any rows are added, so it is the insert position for the new titles.
        val beforeSize = cateListAdapter.itemCount
        // A fresh list drops the old titles and any ad rows, which is why both Added flags are
        // reset before the ads are offered again.
        if (pageState.isFirstPage) {
            cateListAdapter.dataList = arrayListOf()

            admobAdAdded = false
            facebookAdAdded = false

            for (tvInfo in data) {
                cateListAdapter.dataList.add(com.eldevik.framework.base.BaseBean(tvInfo))
            }

            com.dralezo.flobber.helper.Logger.logDebug("ads", "adAdded=" + admobAdAdded + " adLoaded=" + admobAdLoaded)
            // 1001: Facebook ad item, 1002: AdMob ad item
            if (!facebookAdAdded && facebookAdLoaded) {
                cateListAdapter.dataList.add(com.eldevik.framework.base.BaseBean(1001))
                cateListAdapter.itemCount
                facebookAdAdded = true
            }

            if (!admobAdAdded && admobAdLoaded) {
                cateListAdapter.dataList.add(com.eldevik.framework.base.BaseBean(1002))
                cateListAdapter.itemCount
                admobAdAdded = true
            }

            // The first page resets the whole view instead of relying only on the insert notice
            // below.
            loadMoreHelper.notifyDataChanged()
        } else {
            // Later pages append after the existing rows; only the Facebook row can still be added
            // here if it loaded after the first page.
            for (tvInfo in data) {
                cateListAdapter.dataList.add(com.eldevik.framework.base.BaseBean(tvInfo))
            }

            com.dralezo.flobber.helper.Logger.logDebug("ads", "adAdded=" + facebookAdAdded + " adLoaded=" + facebookAdLoaded)
            if (!facebookAdAdded && facebookAdLoaded) {
                cateListAdapter.dataList.add(com.eldevik.framework.base.BaseBean(1001))
                cateListAdapter.itemCount
                facebookAdAdded = true
            }
        }
        // With 20 rows shown and 10 new titles this becomes notifyItemsInserted(20, 10).
        loadMoreHelper.notifyItemsInserted(beforeSize, data.size)

        try {
            // On the last page the footer switches to no-more; otherwise it switches to loading
            // unless it already is, and refresh redraws it either way.
            if (pageState.isLastPage) {
                loadMoreHelper.setStatus(com.eldevik.load.LoadStatusAdapter.Status.STATUS_NO_MORE)
                loadMoreHelper.refresh()
            } else if (!loadMoreHelper.isStatusLoading) {
                loadMoreHelper.setStatus(com.eldevik.load.LoadStatusAdapter.Status.STATUS_LOADING)
                loadMoreHelper.refresh()
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only when the remote config enables ad_cate_item; AppHelper.isChinaMainland selects
     * AdMob when true and Facebook otherwise. Any exception is printed and swallowed, so ad setup
     * cannot break view creation.
     */
    private fun loadAds() {
        try {
        val config: com.dralezo.flobber.common.response.ConfigResponse = com.dralezo.flobber.common.ConfigManager.getConfig()
        if (config.adConfig.ad_cate_item) {
            if (com.dralezo.flobber.helper.AppHelper.isChinaMainland(com.dralezo.flobber.App.getContext())) {
                Log.e("ads","admob")
                // AdMob native ad loader
                val builder = com.google.android.gms.ads.AdLoader.Builder(context, getString(R.string.admob_list_h))
                // The adapter receives the ad through onAdmobAdReady before the flag is set, so
                // the 1002 row can render once updateList adds it.
                builder.forUnifiedNativeAd(object : com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
                    override fun onUnifiedNativeAdLoaded(ad: com.google.android.gms.ads.formats.UnifiedNativeAd?) {
                        if (ad != null) {
                            onAdmobAdReady(ad)
                            admobAdLoaded = true
                        }
                    }
                })
                // admobListener also sets admobAdLoaded when the load completes.
                builder.withAdListener(admobListener)

                val adLoader = builder.build()
                adLoader.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
            } else {
                Log.e("ads","facebook")
                val nativeBannerAd = com.facebook.ads.NativeBannerAd(context, "FACEBOOK_PLACEMENT_ID")
                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig()
                        .withAdListener(facebookAdListener)
                        .build())
                // The adapter gets the Facebook ad object straight away, before it has loaded;
                // facebookAdLoaded stays false until facebookAdListener reports success.
                cateListAdapter.setNativeAd(nativeBannerAd)
            }
        }} catch (e:Exception){e.printStackTrace()}
    }

    fun onAdmobAdReady(nativeAd: com.google.android.gms.ads.formats.UnifiedNativeAd) {
        cateListAdapter.setTemplateAd(nativeAd)
    }

    fun onFacebookAdReady(nativeAd: com.facebook.ads.NativeBannerAd) {

    }

    /**
     * Handles AdMob load completion and failure; a failure is only logged, so the AdMob row is
     * never added.
     */
    private val admobListener: com.google.android.gms.ads.AdListener = object : com.google.android.gms.ads.AdListener() {
        override fun onAdLoaded() {
            // Code to be executed when an ad finishes loading.
            com.dralezo.flobber.helper.Logger.logInfo("ads","admob onAdLoaded ")
            admobAdLoaded = true
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            // Code to be executed when an ad request fails.
            com.dralezo.flobber.helper.Logger.logInfo("ads", "admob onAdFailedToLoad " + errorCode)
        }
    }

    /**
     * Only a loaded NativeBannerAd marks the Facebook ad as ready; every other callback just logs.
     */
    private val facebookAdListener= object : com.facebook.ads.NativeAdListener {
        override fun onAdLoaded(ad: com.facebook.ads.Ad?) {
            com.dralezo.flobber.helper.Logger.logDebug("facebook_ads", "onAdLoaded " + ad)
            if (ad is com.facebook.ads.NativeBannerAd) {
                onFacebookAdReady(ad)
                facebookAdLoaded = true
            }
        }

        override fun onLoggingImpression(ad: com.facebook.ads.Ad?) {
            com.dralezo.flobber.helper.Logger.logDebug("facebook_ads", "onLoggingImpression")
        }

        override fun onMediaDownloaded(ad: com.facebook.ads.Ad?) {
            com.dralezo.flobber.helper.Logger.logDebug("facebook_ads", "onMediaDownloaded")
        }

        override fun onAdClicked(ad: com.facebook.ads.Ad?) {
            com.dralezo.flobber.helper.Logger.logDebug("facebook_ads", "onAdClicked")
        }

        override fun onError(ad: com.facebook.ads.Ad?, adError: com.facebook.ads.AdError?) {
            com.dralezo.flobber.helper.Logger.logDebug("facebook_ads", ad.toString() + " onError " + adError?.errorCode + " " + adError?.errorMessage)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        com.dralezo.flobber.helper.AnalyticsTracker.trackScreenOnly("CateFragment")
    }

    /**
     * Rereading column_number lets the grid change its column count after rotation without
     * recreating the view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        gridLayoutManager.spanCount = resources.getInteger(R.integer.column_number);
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cate, container, false)
    }


    /**
     * Positions below the adapter's item count are opened as titles; any other position reaches
     * the retry branch. Any exception thrown along the way is caught and printed.
     */
    override fun onItemClicked(recyclerView: androidx.recyclerview.widget.RecyclerView, position: Int, v: View) {
        try {
        if (position < cateListAdapter.itemCount) {
            val bean = cateListAdapter.getData(position)
            // Assumes the row holds a TVInfo; the cast throws for a row whose object is anything
            // else, and the catch below handles it.
            val info = bean.`object` as com.dralezo.flobber.common.TVInfo
            // The clicked row's imageView is shared under the name "cover" for the transition into
            // MovieInfoActivity; the !! throws if the row has no such view.
            val pairCover = Pair<View, String>(v.findViewById<ImageView>(R.id.imageView)!!, "cover")

            // The detail screen is identified by id and source id, with the image URL and update
            // time passed along so it can show the cover at once.
            val intent = Intent(activity, com.dralezo.flobber.module.movie.MovieInfoActivity::class.java)
                    .putExtra("id", info.id)
                    .putExtra("sid", info.source_id)
                    .putExtra("image", info.image_url)
                    .putExtra("update_time", info.update_time)
            val options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(activity as MainActivity, pairCover)
            androidx.core.content.ContextCompat.startActivity(activity as MainActivity, intent, options.toBundle())

        } else if (position < cateListAdapter.itemCount) {
        } else if (loadMoreHelper.isLoadFailure) {
            // After a failed load, tapping the footer shows loading again and repeats the request
            // for the same page.
            loadMoreHelper.setStatus(com.eldevik.load.LoadStatusAdapter.Status.STATUS_LOADING)
            loadMoreHelper.notifyDataChanged()
            requestData()
        }}
        catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onLoadMore() {
        // Paging is skipped while a pull-to-refresh is running or the presenter reports the last
        // page, so two requests are not started at the same time.
        if (!swipeRefreshLayout.isRefreshing && !(activity as MainActivity).presenter.getPage().isLastPage()) {
            requestData()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        val refreshListener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
            val presenter = (activity as MainActivity).presenter

            val page = presenter.getPage()
            // Resetting the page first makes the result count as a first page, so updateList
            // replaces the list and offers both ads again.
            page.reset()

            val config = com.dralezo.flobber.common.ConfigManager.getInstance()

            (activity as MainActivity).presenter.submitSearch((activity as MainActivity).keyword, config.cate, config.tags, config.year, config.area)
        }
        com.dralezo.flobber.helper.ToolbarUtil.setColorScheme(swipeRefreshLayout)

        swipeRefreshLayout.setOnRefreshListener(refreshListener)

        // The initial column count comes from resources, matching what onConfigurationChanged
        // applies later.
        val column = resources.getInteger(R.integer.column_number)
        gridLayoutManager = androidx.recyclerview.widget.GridLayoutManager(context, column)
        gridLayoutManager.spanSizeLookup = spanSizeLookup

        recyclerView = view.findViewById(R.id.recyclerView)

        // The helper must have the layout manager, adapter and listeners set before requestData
        // runs, since updateList uses it as soon as results arrive.
        loadMoreHelper = com.dralezo.flobber.loadmore.LoadMoreHelper(recyclerView)
        loadMoreHelper.setLayoutManager(gridLayoutManager)
        loadMoreHelper.setAdapter(cateListAdapter)
        loadMoreHelper.setOnItemClickListener(this)
        loadMoreHelper.setOnLoadMoreListener(this)

        requestData()

        // Ads are requested after the first search, so if the ads load late their rows wait for a
        // later page or a refresh.
        loadAds()
    }
}
