/*
 * Lists play history from PlayHistoryDao and lets the user undo a deletion. A deleted row leaves
 * the list at once and is held in pendingInfo while an indefinite Snackbar offers undo. The store
 * deletion happens only when commitPendingDelete runs: on the next delete, on back press or on
 * pause. HistoryViewHolder sends delete taps through the adapter to this activity, which
 * implements HistoryListener. onResume then rebuilds the list from the store, after onPause has
 * already committed any pending delete.
 */
package com.dralezo.flobber.module.history

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.db.PlayHistoryDao
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.AnalyticsTracker
import com.dralezo.flobber.helper.ToolbarUtil
import com.dralezo.flobber.module.movie.MovieInfoActivity
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager
import com.google.android.material.snackbar.Snackbar

class HistoryActivity : BaseActivity(), HistoryListener {
    /**
     * Passing `this` before onCreate is only a stored reference; the adapter calls back only after
     * rows are bound.
     */
    private val adapter = HistoryAdapter(this)
    private val historyStore = PlayHistoryDao()
    private lateinit var recyclerManager: RecyclerManager
    private lateinit var historyRecyclerView: RecyclerView
    private var pendingInfo: TVInfo? = null
    private var pendingPosition = 0

    override fun shouldShowInterstitialAd(): Boolean = ConfigManager.getConfig().adConfig.ad_history_interstitial

    /**
     * Does nothing when no delete is pending. Clearing pendingInfo makes a second call, such as
     * from back press and then pause, delete nothing more.
     */
    private fun commitPendingDelete() {
        pendingInfo?.let {
            historyStore.delete(it)
            pendingInfo = null
        }
    }

    /**
     * Locks on the activity, so a delete cannot run while another is still swapping pendingInfo
     * and the list.
     */
    @Synchronized
    override fun onHistoryDelete(position: Int) {
        try {
            // Commit any previous pending delete before starting a new one
            commitPendingDelete()
            // The row is hidden at once, but the store keeps the entry until the next delete or
            // leaving the screen commits it.
            pendingInfo = adapter.getData(position)

            adapter.dataList.removeAt(position)
            recyclerManager.notifyItemRemoved(position)

            // With LENGTH_INDEFINITE the Snackbar stays until it is dismissed or replaced, so undo
            // remains possible until one of the commit points runs.
            Snackbar.make(
                historyRecyclerView,
                getString(R.string.history_deleted),
                Snackbar.LENGTH_INDEFINITE
            ).setAction(getString(R.string.undo)) {
                // Undo reinserts at the position captured when the row was removed. That position
                // is correct only while no other row has been removed or added before it. After a
                // pause has committed the delete there is nothing to undo.
                pendingInfo?.let {
                    adapter.dataList.add(position, it)
                    recyclerManager.notifyItemInserted(position)
                }
                pendingPosition = RecyclerView.NO_POSITION
                pendingInfo = null
            }.show()
        } catch (e: Exception) {
            // Errors are not rethrown; they are only reported as a tracked event, and the list may
            // keep its earlier state.
            AnalyticsTracker.trackScreen("HistoryDelete", "HistoryActivity.delete")
        }
    }

    override fun onBackPressed() {
        // Commits before finishing; the onPause that follows then finds nothing pending.
        commitPendingDelete()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        ToolbarUtil.setupNavigation(this, findViewById<Toolbar>(R.id.toolbar), true)
        historyRecyclerView = findViewById<RecyclerView>(R.id.historyRecyclerView)
        historyRecyclerView.addItemDecoration(EdgeSpacingDecoration(8))
        recyclerManager = RecyclerManager(historyRecyclerView)
        recyclerManager.setLayoutManager(LinearLayoutManager(this))
        recyclerManager.setAdapter(adapter)
        recyclerManager.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, clickedView: View) {
                val data = adapter.getData(position)
                val intent = Intent(this@HistoryActivity, MovieInfoActivity::class.java)
                    .putExtra("id", data.id)
                    .putExtra("sid", data.source_id)
                    .putExtra("image", data.image_url)
                ContextCompat.startActivity(this@HistoryActivity, intent, null)
            }
        })
        AnalyticsTracker.trackScreenOnly("HistoryActivity")
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen by any way commits the pending removal, so the store matches the list.
        commitPendingDelete()
    }

    override fun onResume() {
        super.onResume()
        // Because onPause commits first, an item deleted before leaving the screen is already gone
        // from the store when the list is rebuilt here.
        adapter.dataList = historyStore.list()
        recyclerManager.notifyDataSetChanged()
    }

    class HistoryAdapter(
        private val historyListener: HistoryListener
    ) : BaseAdapter<HistoryViewHolder, TVInfo>() {

        /**
         * Only content is bound here; the delete handler is installed by the holder's own bind.
         */
        override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
            holder.bind(getData(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder =
            HistoryViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.history_item, parent, false),
                historyListener
            )
    }

    class HistoryViewHolder(
        view: View,
        private val historyListener: HistoryListener
    ) : BaseViewHolder<TVInfo>(view) {
        /**
         * The !! makes a layout without these views fail when the holder is created, not later
         * during binding.
         */
        private val titleView: TextView = view.findViewById<TextView>(R.id.tvItemTitle)!!
        private val subTitleView = view.findViewById<TextView>(R.id.tvItemSubTitle)
        val deleteView: View = view.findViewById<View>(R.id.vDelete)!!

        override fun bind(data: TVInfo) {
            titleView.text = data.title
            // Every TVInfo shown here must have a non-null tvSource, because the subtitle is its
            // name.
            subTitleView.text = data.tvSource!!.name
            deleteView.setOnClickListener {
                // The handler removes itself after one tap, so repeated taps cannot start several
                // deletes for one row; it is set again when the holder is rebound.
                deleteView.setOnClickListener(null)
                // adapterPosition gives the row's current index even after earlier rows have been
                // removed.
                historyListener.onHistoryDelete(adapterPosition)
            }
        }
    }
}
