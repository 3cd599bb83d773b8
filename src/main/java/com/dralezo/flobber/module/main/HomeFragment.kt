/*
 * Shows a vertical list of recommendation rows and a notice banner that can be dismissed. Each row
 * has a title, a "more" link and its own horizontal strip of movie cards. Views are looked up in
 * onViewCreated. onActivityCreated then asks the host MainActivity's presenter to fill the list,
 * either from the cached JSON or from the network, and shows any stored notice that has not been
 * dismissed. The public methods updateList, refresh and bindNotice let the host push data and load
 * state back in. They need the views bound first.
 */
package com.dralezo.flobber.module.main

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralezo.flobber.R
import com.dralezo.flobber.common.Notice
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.response.RecResponse
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.AnalyticsTracker
import com.dralezo.flobber.helper.EdgeSnapHelper
import com.dralezo.flobber.helper.ImageLoader
import com.dralezo.flobber.helper.NoticeStore
import com.dralezo.flobber.module.WebActivity
import com.dralezo.flobber.module.more.MoreActivity
import com.dralezo.flobber.module.movie.MovieInfoActivity
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.LoadStatusAdapter
import com.eldevik.load.RecyclerManager

class HomeFragment : Fragment() {
    /**
     * Owned by the fragment rather than the view, so its rows outlive a destroyed view, and
     * loadDataIfEmpty uses its item count to skip a second load.
     */
    private val adapter = RecommendAdapter()
    /**
     * Used here only to decide between the cached path and the network path in loadDataIfEmpty.
     */
    private val cacheHelper = HomeRecCache()
    /**
     * These lateinit views are assigned in onViewCreated, so calling bindNotice, refresh or
     * updateList before then throws UninitializedPropertyAccessException.
     */
    private lateinit var noticeView: View
    private lateinit var noticeContent: TextView
    private lateinit var noticeClose: ImageView
    private lateinit var homeRecyclerView: RecyclerView
    /**
     * Assigned in initRecyclerView; refresh and updateList both notify through it, not through the
     * adapter directly.
     */
    private lateinit var recyclerManager: RecyclerManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AnalyticsTracker.trackScreenOnly("HomeAttach")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called when a request ends: the list's load-status footer leaves the loading state.
     */
    fun refresh() {
        recyclerManager.setStatus(LoadStatusAdapter.Status.STATUS_LOAD_HIDE)
        recyclerManager.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noticeContent = view.findViewById(R.id.tvNoticeContent)
        noticeClose = view.findViewById(R.id.ivNoticeClose)
        noticeView = view.findViewById(R.id.vNotice)
        homeRecyclerView = view.findViewById(R.id.homeRecyclerView)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        homeRecyclerView.isNestedScrollingEnabled = false
        homeRecyclerView.addItemDecoration(EdgeSpacingDecoration(8))
        // The manager wraps the list and must exist before its layout manager and adapter are set
        // through it.
        recyclerManager = RecyclerManager(homeRecyclerView)
        recyclerManager.setLayoutManager(LinearLayoutManager(context))
        recyclerManager.setAdapter(adapter)
    }

    /**
     * Runs after onViewCreated, so the views and recyclerManager are ready when the presenter is
     * asked for data or a notice is bound.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loadDataIfEmpty()
        showNoticeIfNeeded()
    }

    private fun loadDataIfEmpty() {
        // With rows already present, for example when the same fragment instance gets a new view,
        // nothing is requested again.
        if (adapter.itemCount > 0) return
        // The host must be MainActivity or the cast throws. With an empty cache the rows come from
        // the network through refreshRecommendations. Otherwise the cached JSON is shown through
        // loadTvList.
        if (cacheHelper.isHomeRecEmpty) {
            (activity as MainActivity).presenter.refreshRecommendations()
        } else {
            (activity as MainActivity).presenter.loadTvList()
        }
    }

    private fun showNoticeIfNeeded() {
        val notice = NoticeStore.getInstance().lastNotice
        // A notice is bound only when one is stored and the user has not closed it; closing sets
        // isLastShown, so it stays hidden on later calls.
        if (!NoticeStore.getInstance().isLastShown && notice != null) {
            bindNotice(notice)
        }
    }

    // 更新推荐列表
    fun updateList(dataList: List<RecResponse>) {
        // Failures while setting data or notifying are printed and reported to analytics instead
        // of propagating to the caller.
        try {
            adapter.setDataList(dataList)
            recyclerManager.notifyDataSetChanged()
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackScreen("HomeUpdateList", "updateList")
        }
    }

    // 横向排列
    internal inner class RecommendViewHolder(itemView: View) : BaseViewHolder<RecResponse>(itemView) {
        /**
         * Each row holder builds its own horizontal manager and MovieAdapter once, in init, and
         * reuses them for every row it is rebound to.
         */
        private var titleView: TextView = itemView.findViewById(R.id.tvTitle)
        private var moreButton: TextView = itemView.findViewById(R.id.tvMore)
        private var itemList: RecyclerView = itemView.findViewById(R.id.rvList)
        private var itemManager: RecyclerManager = RecyclerManager(itemList)
        private var itemAdapter: MovieAdapter = MovieAdapter()
        override fun bind(data: RecResponse) {
            titleView.text = data.name
            // At click time the row's adapter position is read, turned into a string and passed to
            // MoreActivity together with the row name.
            moreButton.setOnClickListener { MoreActivity.launch(context!!, adapterPosition.toString(), data.name) }
            // The row's movie list replaces the inner adapter's data, then the inner manager
            // redraws the strip.
            itemAdapter.setDataList(data.data!!)
            itemManager.notifyDataSetChanged()
        }

        init {
            itemManager.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
            itemManager.setAdapter(itemAdapter)
            val snapHelper = EdgeSnapHelper(2)
            snapHelper.attachToRecyclerView(itemList)
        }
    }

    fun bindNotice(notice: Notice) {
        // Closing hides the banner and records the dismissal in NoticeStore, which
        // showNoticeIfNeeded checks before binding again.
        noticeClose.setOnClickListener {
            noticeView.visibility = View.GONE
            NoticeStore.getInstance().isLastShown = true
        }
        noticeContent.text = notice.message
        noticeContent.isSelected = true //设置跑马灯生效
        // A tap opens WebActivity with the notice URL as the "URL" extra. When the URL is null or
        // empty the tap does nothing.
        noticeView.setOnClickListener { if (!TextUtils.isEmpty(notice.url)) startActivity(Intent(activity, WebActivity::class.java).putExtra("URL", notice.url)) }
        noticeView.visibility = View.VISIBLE
    }

    /**
     * Inner class, so the holders it creates can reach the fragment's context.
     */
    internal inner class RecommendAdapter : BaseAdapter<BaseViewHolder<RecResponse>, RecResponse>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<RecResponse> {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_home_item_view, parent, false)
            return RecommendViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: BaseViewHolder<RecResponse>, position: Int) {
            holder.bind(getData(position))
        }
    }

    /**
     * Inner class, so click handling can use the fragment's activity to start MovieInfoActivity.
     */
    internal inner class MovieAdapter : BaseAdapter<MovieViewHolder, TVInfo>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_home_item_info, parent, false)
            return MovieViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
            val data = getData(position)
            holder.bind(data)
            // The listener is set again on every bind. It looks up the item by the position passed
            // to this bind, not by the holder's current position.
            holder.itemView.setOnClickListener {
                val data = getData(position)
                val view = holder.coverView
                val intent = Intent(activity, MovieInfoActivity::class.java)
                        .putExtra("id", data.id)
                        .putExtra("sid", data.source_id)
                        .putExtra("image", data.image_url)
                // The cover image is paired with the transition name "cover" for a shared-element
                // animation. The cast means the host must be MainActivity.
                val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity as MainActivity, Pair(view as View, "cover"))
                ContextCompat.startActivity(activity as MainActivity, intent, compat.toBundle())
            }
        }
    }

    /**
     * Nested, not inner, so it holds no fragment reference; coverView is readable from outside so
     * the adapter can use it as the transition view.
     */
    class MovieViewHolder(itemView: View) : BaseViewHolder<TVInfo>(itemView) {
        var coverView: ImageView = itemView.findViewById(R.id.ivCover)
            private set
        private var titleView: TextView = itemView.findViewById(R.id.tvTitle)
        private var publishView: TextView = itemView.findViewById(R.id.tvPublish)
        override fun bind(data: TVInfo) {
            titleView.text = data.title
            publishView.text = data.publish
            ImageLoader.load(coverView, data.image_url)
        }

    }
}
