/*
 * Wraps a RecyclerView so that scrolling close to the end of the list asks for more data. The
 * constructor adds a scroll listener, and on every scroll event it checks shouldLoadMore against
 * the current layout manager and adapter. Once it fires, the listener is called and mLoading
 * blocks further calls until a scroll finds the end no longer near, usually after new items have
 * been appended. The load-status members cast the adapter to MainAdapter, and the remaining
 * methods pass straight through to the RecyclerView or its adapter.
 */
package com.dralezo.flobber.loadmore

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.LayoutManager
import androidx.recyclerview.widget.RecyclerView.OnScrollListener
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dralezo.flobber.R
import com.dralezo.flobber.module.main.MainAdapter
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.LoadStatusAdapter.Status
import com.eldevik.load.OnLoadMoreListener

class LoadMoreHelper(private val mRecyclerView: RecyclerView) {
    private val mInflater: LayoutInflater

    private var mLoadMoreListener: OnLoadMoreListener? = null
    private var mLoadMoreView: View? = null
    /**
     * Set when onLoadMore is called and cleared by the first scroll that is outside the threshold,
     * so there is one call for each approach to the end.
     */
    private var mLoading = false
    /**
     * How close to the end loading starts, counted in items, in rows for grids, and multiplied by
     * spanCount for staggered grids.
     */
    private var mVisibleThreshold = 1 //最小阀值

    private fun createFooterView() {
        mLoadMoreView = mInflater.inflate(R.layout.load_more_end, null)
    }

    private fun addScrollListener() {
        mRecyclerView.addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With no listener, nothing is checked, so a missing layout manager or adapter
                // only throws once a listener is set.
                if (null != mLoadMoreListener) {
                    val layoutManager: LayoutManager = recyclerView.layoutManager
                        ?: throw RuntimeException("LayoutManager is null,Please check it!")
                    val adapter: Adapter<*> = recyclerView.adapter
                        ?: throw RuntimeException("Adapter is null,Please check it!")
                    if (shouldLoadMore(layoutManager, adapter)) {
                        if (!mLoading) {
                            mLoadMoreListener!!.onLoadMore()
                            mLoading = true
                        }
                    } else {
                        mLoading = false
                    }
                }
            }
        })
    }

    /**
     * 是否应该加载更多
     */
    private fun shouldLoadMore(layoutManager: LayoutManager, adapter: Adapter<*>): Boolean {
        // GridLayoutManager is a subclass of LinearLayoutManager, so it has to be tested first.
        // For example, with 20 items and 3 spans, needLoadRows is 6, position 14 gives row 4 (less
        // than 5, so false) and position 15 gives row 5 (true).
        if (layoutManager is GridLayoutManager) {
            val totalItemCount = adapter.itemCount
            val needLoadRows = totalItemCount / layoutManager.spanCount
            val lastVisibleRow = layoutManager.findLastVisibleItemPosition() / layoutManager.spanCount
            return if (lastVisibleRow < needLoadRows - mVisibleThreshold) {
                false
            } else true
        } else if (layoutManager is LinearLayoutManager) {
            val lastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
            val totalItemCount = adapter.itemCount
            // A threshold larger than the item count is set back to 1 for good. With 10 items and
            // a threshold of 1, loading starts once item 9 is visible.
            if (mVisibleThreshold > totalItemCount) {
                mVisibleThreshold = 1
            }
            return if (lastVisibleItemPos < totalItemCount - mVisibleThreshold) {
                false
            } else true
        } else if (layoutManager is StaggeredGridLayoutManager) {
            val totalItemCount = adapter.itemCount
            val spanCount = layoutManager.spanCount
            val lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions(IntArray(spanCount))
            var isNeedLoad = false
            for (i in 0 until spanCount) {
                // Any span that is close enough is enough. With 30 items, 2 spans and a threshold
                // of 1, a last position above 28 starts loading.
                if (lastVisibleItemPositions[i] > totalItemCount - mVisibleThreshold * spanCount) {
                    isNeedLoad = true
                }
            }
            return isNeedLoad
        }
        // Any other kind of layout manager never triggers loading.
        return false
    }


    /**
     * 是否加载失败
     * @return isFailure
     */
    val isLoadFailure: Boolean
        get() = (mRecyclerView.adapter as MainAdapter).status == Status.STATUS_LOAD_FAILURE

    /**
     * The cast throws if the adapter is not a MainAdapter. isLoadFailure and setStatus share
     * this requirement.
     */
    val isStatusLoading: Boolean
        get() = (mRecyclerView.adapter as MainAdapter).status == Status.STATUS_LOADING

    /**
     * Rebinds every item, exactly as refresh does.
     */
    fun notifyDataChanged() {
        mRecyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * 数据局部变化
     *
     * @param position position
     * @param size size
     */
    fun notifyItemsInserted(position: Int, size: Int) {
        // Only the new range is animated and bound, which suits appending a page at the end.
        mRecyclerView.adapter?.notifyItemRangeInserted(position,size)
    }

    fun refresh() {
        mRecyclerView.adapter?.notifyDataSetChanged()
    }

    fun setAdapter(adapter: Adapter<*>?) {
        mRecyclerView.setAdapter(adapter)
    }

    fun setLayoutManager(layout: LayoutManager?) {
        mRecyclerView.setLayoutManager(layout)
    }


    fun setOnItemClickListener(listener: ItemClickSupport.OnItemClickListener?) {
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(listener)
    }


    /**
     * 上拉加载下一个监听
     *
     * @param listener listener
     */
    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        mLoadMoreListener = listener
    }

    /**
     * 数据状态变化
     *
     * @param status status
     */
    fun setStatus(status: Status) {
        (mRecyclerView.adapter as MainAdapter).status = status
    }

    /**
     * Runs after the property initializers above, and mInflater must be set before
     * createFooterView uses it.
     */
    init {
        mInflater = LayoutInflater.from(mRecyclerView.getContext())
        createFooterView()
        addScrollListener()
    }
}
