/*
 * Shows the download sources for one id, lets the user pick some, and hands their addresses to an
 * external download service. onCreate reads the id, shows the refresh spinner and asks the
 * presenter to load, and the results come back through showSources and onEnd. Taps toggle each
 * TVSource's selected flag in place, and the submit menu item gathers the selected addresses. The
 * presenter must be assigned before onCreate runs, since onCreate calls it without a check.
 */
package com.dralezo.flobber.module.download.advanced

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.common.response.ConfigResponse
import com.dralezo.flobber.common.response.DownloadResponse
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.ToolbarUtil
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager

class AdvancedActivity : BaseActivity(), AdvancedView, ItemClickSupport.OnItemClickListener, Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private lateinit var advancedSwipeRefreshLayout: SwipeRefreshLayout

    private lateinit var advancedRecyclerView: RecyclerView

    private lateinit var recyclerManager: RecyclerManager

    private lateinit var adapter: SourceAdapter

    /**
     * Id of the item whose sources are loaded; it is read once in onCreate and reused by
     * onRefresh.
     */
    private var sourceId = 0

    lateinit var presenter: AdvancedPresenter

    companion object Launcher {

        /**
         * Stores the id under the "id" extra, which onCreate reads back with 0 as the default.
         */
        fun start(context: Context, id: Int) {
            val intent = Intent(context, AdvancedActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advanced)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        ToolbarUtil.setupNavigation(this, toolbar, true)
        toolbar.setOnMenuItemClickListener(this)

        advancedSwipeRefreshLayout = findViewById(R.id.advancedSwipeRefreshLayout)
        ToolbarUtil.setColorScheme(advancedSwipeRefreshLayout)

        advancedRecyclerView = findViewById(R.id.advancedRecyclerView)
        recyclerManager = RecyclerManager(advancedRecyclerView)
        advancedRecyclerView.isNestedScrollingEnabled = false
        advancedRecyclerView.addItemDecoration(EdgeSpacingDecoration(8))
        recyclerManager.setLayoutManager(LinearLayoutManager(this))

        adapter = SourceAdapter()
        recyclerManager.setAdapter(adapter)
        recyclerManager.setOnItemClickListener(this)

        advancedSwipeRefreshLayout.setOnRefreshListener(this)
        sourceId = intent.getIntExtra("id", 0)
        // The spinner is turned on before loading starts and is turned off only in onEnd.
        advancedSwipeRefreshLayout.isRefreshing = true
        presenter.selectItem(sourceId)
    }

    override fun onEnd() {
        advancedSwipeRefreshLayout.isRefreshing = false
    }

    override fun onItemClicked(recyclerView: RecyclerView?, position: Int, view: View?) {
        // An out-of-range position is logged and the click is ignored.
        try {
            // Flips the flag on the data item itself and rebinds only that row, so bind re-tints
            // its icon. The flag stays in the list until showSources replaces it.
            adapter.getDataList()[position].selected =
                    !adapter.getDataList()[position].selected
            recyclerManager.notifyItemChanged(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
        when (menuItem?.itemId) {
            R.id.menu_submit -> {
                submitSelection()
            }
        }
        // Returns true for every item, so any menu click counts as handled, not only menu_submit.
        return true
    }

    /**
     * Sends the addresses of all selected rows, in list order, to the app named by the config's
     * app entry. Any exception, such as a failing config read or service start, shows the error
     * toast and keeps the screen open. The screen closes only on success.
     */
    private fun submitSelection() {
        try {
            val downList = ArrayList<String>()
            for (source in adapter.getDataList()) {
                if (source.selected) downList.add(source.address)
            }
            val config: ConfigResponse = ConfigManager.getConfig()
            AdvancedDownloadUtils.startDownloadService(this, config.app, downList)
            Toast.makeText(this, getString(R.string.download_start), Toast.LENGTH_LONG).show()
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.download_error), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Reloads the same id; the pull-to-refresh spinner stays until onEnd.
     */
    override fun onRefresh() {
        presenter.selectItem(sourceId)
    }

    override fun showDownloadResult(response: DownloadResponse) {
    }

    /**
     * Replaces the whole list. The presenter builds new TVSource objects on each load, so
     * selections made before a refresh are lost.
     */
    override fun showSources(downList: ArrayList<TVSource>) {
        adapter.setDataList(downList)
        recyclerManager.notifyDataSetChanged()
    }

    /**
     * Creates one SourceViewHolder per row from item_source and binds the item at that position.
     */
    inner class SourceAdapter : BaseAdapter<BaseViewHolder<TVSource>, TVSource>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TVSource> {
            return SourceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_source, parent, false))
        }

        override fun onBindViewHolder(holder: BaseViewHolder<TVSource>, position: Int) {
            holder.bind(getData(position))
        }
    }

    inner class SourceViewHolder(v: View) : BaseViewHolder<TVSource>(v) {

        /**
         * The !! makes construction fail if item_source lacks any of these three views.
         */
        private val nameView: TextView = v.findViewById<TextView>(R.id.source_name)!!

        private val extensionView: TextView = v.findViewById<TextView>(R.id.source_extension)!!

        private val selectedIcon: ImageView = v.findViewById<ImageView>(R.id.source_selected)!!

        override fun bind(data: TVSource) {
            // Any exception while binding is logged, which leaves the row partly filled.
            try {
                nameView.text = data.name
                // Selected rows tint the icon with the primary colour and others with grey. Both
                // branches set the tint because holders are reused.
                if (data.selected) {
                    selectedIcon.setColorFilter(resources.getColor(R.color.colorPrimary))
                } else {
                    selectedIcon.setColorFilter(resources.getColor(R.color.text_grey))
                }

                // A row without an address shows no extension, also when its holder is recycled.
                if (TextUtils.isEmpty(data.address)) {
                    extensionView.text = ""
                    return
                }
                // The extension is the text after the last dot, uppercased. "clip.mp4" gives
                // "MP4" and "http://a.b/c.mp4" gives "MP4". With no dot, lastIndexOf returns -1, so
                // the whole address is used.
                extensionView.text = data.address.substring(data.address.lastIndexOf(".") + 1).toUpperCase()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
