/*
 * Shows a paged list of TVInfo items for the tag passed in the launch intent, with an optional ad
 * card added to the list. onCreate reads the intent, wires the refresh layout and RecyclerManager,
 * requests the first page and starts the ad load. The presenter answers through showTvList, which
 * adds beans (itemType 0 for items, the ad bean for the ad row) and sets the footer status, and
 * through onEnd, which stops the spinner. adLoaded, adInserted and adPosition are shared by the ad
 * listener, showTvList and the refresh handler, so the ad row is added at most once per refresh
 * cycle and redrawn if the ad arrives after it was inserted.
 */
package com.dralezo.flobber.module.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.AdConfig
import com.dralezo.flobber.helper.AnalyticsTracker
import com.dralezo.flobber.helper.ImageLoader
import com.dralezo.flobber.helper.ToolbarUtil
import com.dralezo.flobber.module.movie.MovieInfoActivity
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseBean
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.LoadStatusAdapter
import com.eldevik.load.OnLoadMoreListener
import com.eldevik.load.RecyclerManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.card.MaterialCardView
import java.text.MessageFormat
import java.util.ArrayList

class MoreActivity : BaseActivity(), MoreView, ItemClickSupport.OnItemClickListener, OnLoadMoreListener {

    /**
     * Read by loadData with !!, so it must be set by the launch intent before the first load.
     */
    private var tag: String? = null
    private var tagName: String? = null

    lateinit var presenter: MorePresenter
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: MoreAdapter
    private lateinit var recyclerManager: RecyclerManager
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adView: AdView
    /**
     * Set only by AdLoadListener.onAdLoaded; while false, showTvList never touches adBean.
     */
    private var adLoaded = false
    /**
     * Cleared on pull-to-refresh so the rebuilt first page can append the ad row again.
     */
    private var adInserted = false
    /**
     * The adapter picks AdViewHolder for this bean when its itemType is 1.
     */
    private lateinit var adBean: BaseBean
    /**
     * Index of the ad row in the adapter data, recorded when the row is appended.
     */
    private var adPosition = 0

    private val adListener = AdLoadListener()

    /**
     * A failed load is ignored, so adLoaded stays false and no ad row is ever added.
     */
    inner class AdLoadListener : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {}

        // If the row is already in the list, rebinding it lets AdViewHolder attach the now-loaded
        // view. Otherwise the next showTvList call appends it.
        override fun onAdLoaded() {
            adLoaded = true
            try {
                if (adInserted) {
                    recyclerManager.notifyItemChanged(adPosition)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs only when the config flag is on. Otherwise adView and adBean stay uninitialized, and
     * the try blocks in the lifecycle methods catch the resulting exception.
     */
    private fun initAd() {
        if (ConfigManager.getConfig().adConfig.ad_more_item) {
            adBean = BaseBean(1)
            adView = AdView(this)
            val density = resources.displayMetrics.density
            // Pick the ad size by screen density
            if (density <= 3.5) {
                // For example, density 3.0 gives MEDIUM_RECTANGLE and density 4.0 gives
                // LARGE_BANNER.
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
            } else {
                adView.setAdSize(AdSize.LARGE_BANNER)
            }
            adView.setAdUnitId(getString(R.string.ad_more_rectangle_unit_id))
            adView.setAdListener(adListener)
            adView.loadAd(AdConfig.createAdRequest())
        }
    }

    /**
     * Also called from onNewIntent. A new tag takes effect only on the next loadData, from refresh
     * or load-more.
     */
    private fun readIntent() {
        tag = intent.getStringExtra("tag")
        tagName = intent.getStringExtra("tag_name")
        AnalyticsTracker.trackScreenOnly("more_$tagName")
    }

    /**
     * Asks for the presenter's next page for this tag. The result arrives later through
     * showTvList.
     */
    private fun loadData() {
        presenter.filterByKeyword(tag!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)

        readIntent()

        toolbar = findViewById(R.id.toolbar)
        ToolbarUtil.setupNavigation(this, toolbar, true)
        if (!TextUtils.isEmpty(tagName)) {
            toolbar.setTitle(tagName)
        }

        refreshLayout = findViewById(R.id.moreSwipeRefreshLayout)
        ToolbarUtil.setColorScheme(refreshLayout)
        refreshLayout.setOnRefreshListener {
            // Resetting the page makes the next request the first page, so showTvList replaces the
            // whole list.
            presenter.getPage().reset()
            adInserted = false
            loadData()
        }

        recyclerView = findViewById(R.id.moreRecyclerView)
        recyclerView.addItemDecoration(EdgeSpacingDecoration(12))
        adapter = MoreAdapter()
        linearLayoutManager = LinearLayoutManager(this)
        recyclerManager = RecyclerManager(recyclerView)
        recyclerManager.setLayoutManager(linearLayoutManager)
        recyclerManager.setAdapter(adapter)
        recyclerManager.setOnItemClickListener(this)
        recyclerManager.setOnLoadMoreListener(this)
        // The list request starts before the ad. If the ad loads after the first page, it is
        // appended with the next page instead.
        loadData()
        initAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Detaches the view from the presenter before the shared ad view is released.
            presenter.onDetachView()
            adView.setAdListener(null)
            adView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onEnd() {
        refreshLayout.setRefreshing(false)
    }

    /**
     * Item rows open MovieInfoActivity with a shared-element transition on the cover named
     * "cover". Ad rows fall through and do nothing, and positions at or past itemCount belong to
     * the footer.
     */
    override fun onItemClicked(recyclerView: RecyclerView?, position: Int, view: View?) {
        if (position < adapter.itemCount) {
            val bean = adapter.getData(position)
            if (bean.itemType == 0) {
                val tv = bean.`object` as TVInfo
                val ivCover = view!!.findViewById<ImageView>(R.id.iv_cover)!!
                val intent = Intent(this, MovieInfoActivity::class.java)
                    .putExtra("id", tv.id)
                    .putExtra("sid", tv.source_id)
                    .putExtra("image", tv.image_url)
                val options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    androidx.core.util.Pair(ivCover as View, "cover")
                )
                ContextCompat.startActivity(this, intent, options.toBundle())
                return
            }
        }

        // Tapping the footer after a failed load retries it
        if (position >= adapter.itemCount && recyclerManager.isFailureStatus()) {
            recyclerManager.setStatus(LoadStatusAdapter.Status.STATUS_LOADING)
            recyclerManager.notifyDataSetChanged()
            loadData()
        }
    }

    override fun onLoadMore() {
        // Skipped while a refresh is running or the last page is reached, so load-more never
        // overlaps a refresh request.
        if (!refreshLayout.isRefreshing() && !presenter.getPage().isLastPage()) {
            loadData()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readIntent()
    }

    override fun onPause() {
        super.onPause()
        try {
            adView.pause()
            // With the listener removed, a late onAdLoaded cannot touch the list while the
            // activity is paused. onResume attaches it again.
            adView.setAdListener(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            adView.resume()
            adView.setAdListener(adListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A first page replaces the data with a new list and redraws everything. Later pages append
     * and notify only the new range. The footer then shows NO_MORE on the last page, or LOADING if
     * it is not already loading.
     */
    override fun showTvList(list: List<TVInfo>) {
        val page = presenter.getPage()
        val prevSize = adapter.itemCount
        if (page.isFirstPage) {
            adapter.dataList = ArrayList()
            for (tv in list) {
                adapter.dataList.add(BaseBean(tv, 0))
            }
            // Append the ad card once, after it has loaded
            if (!adInserted && adLoaded) {
                adapter.dataList.add(adBean)
                adPosition = adapter.itemCount - 1
                adInserted = true
            }
            recyclerManager.notifyDataSetChanged()
        } else {
            for (tv in list) {
                adapter.dataList.add(BaseBean(tv, 0))
            }
            if (!adInserted && adLoaded) {
                adapter.dataList.add(adBean)
                // For example, with 20 rows already present and a page of 20 when the ad has
                // loaded, the ad lands at index 40 and the range insert is 21 rows starting at 20.
                adPosition = adapter.itemCount - 1
                adInserted = true
            }
            // Counts the ad row too when it was appended with this page.
            recyclerManager.notifyItemRangeInserted(prevSize, adapter.itemCount - prevSize)
        }
        try {
            if (page.isLastPage) {
                recyclerManager.setStatus(LoadStatusAdapter.Status.STATUS_NO_MORE)
                recyclerManager.notifyStatusChanged()
            } else {
                // Returns early when already loading, leaving the footer status as it is.
                if (recyclerManager.isLoading()) {
                    return
                }
                recyclerManager.setStatus(LoadStatusAdapter.Status.STATUS_LOADING)
                recyclerManager.notifyStatusChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The view type is the bean's itemType: 1 inflates the ad card layout, and any other value
     * inflates the item layout.
     */
    inner class MoreAdapter : BaseAdapter<BaseViewHolder<BaseBean>, BaseBean>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseBean> {
            return if (viewType != 1) {
                ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_grid_info, parent, false))
            } else {
                AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_ad_view, parent, false))
            }
        }

        override fun onBindViewHolder(holder: BaseViewHolder<BaseBean>, position: Int) {
            holder.bind(getData(position))
        }

        override fun getItemViewType(position: Int): Int {
            val bean = getData(position)
            return bean.itemType
        }
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder<BaseBean>(itemView) {

        private val cover = itemView.findViewById<ImageView>(R.id.iv_cover)
        private val title = itemView.findViewById<TextView>(R.id.title)
        private val desc = itemView.findViewById<TextView>(R.id.desc)
        private val subTitle = itemView.findViewById<TextView>(R.id.subTitle)

        override fun bind(bean: BaseBean) {
            val info = bean.`object` as TVInfo
            title.text = info.title
            // The publish value fills the format argument of the subtitle string resource.
            subTitle.text = MessageFormat.format(getString(R.string.subtitle_publish_article), info.publish)
            try {
                // If HTML parsing throws, the exception is caught and desc keeps whatever text the
                // recycled view had before.
                desc.text = Html.fromHtml(info.desc)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ImageLoader.load(cover, info.image_url)
        }
    }

    inner class AdViewHolder(itemView: View) : BaseViewHolder<BaseBean>(itemView) {

        private val adContainer = itemView.findViewById<MaterialCardView>(R.id.ad_container)

        /**
         * There is one shared AdView, so it is added only when it has no parent. Once attached to
         * a container, it stays there.
         */
        override fun bind(bean: BaseBean?) {
            try {
                if (adView.parent == null) {
                    // The ad fills the card in both directions.
                    val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    adContainer.addView(adView, layoutParams)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * Puts the tag and tag_name extras that readIntent reads.
         */
        fun launch(context: Context, index: String, name: String) {
            context.startActivity(
                Intent(context, MoreActivity::class.java)
                    .putExtra("tag", index)
                    .putExtra("tag_name", name)
            )
        }
    }
}
