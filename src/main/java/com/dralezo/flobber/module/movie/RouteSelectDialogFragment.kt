/*
 * Shows one item's play sources grouped by route: a label switches the route, and a four-column
 * grid lists that route's sources to pick from. newInstance stores the play id, route index and
 * start position as arguments, and onCreate reads them back. onViewCreated builds the grid, sets
 * the label and asks PlaySourceLoader for the sources, with this fragment as the callback.
 * onLoaded keeps the groups, fills the grid and enables the route menu. routeIndex is shared by
 * the menu, onLoaded and the item click, and a click reports the choice to the listener and
 * dismisses.
 */
package com.dralezo.flobber.module.movie

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckedTextView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dralezo.flobber.R
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.module.play.PlaySourceLoader
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.RecyclerManager
import java.text.MessageFormat

class RouteSelectDialogFragment : DialogFragment(), PlaySourceLoader.LoadCallback {
    private val adapter: RouteAdapter = RouteAdapter()
    private var playId: Int = 0
    private var routeIndex: Int = 0
    /**
     * Grid position to scroll to once the first load has filled the adapter.
     */
    private var initialPosition: Int= 0
    private var routeListener: RouteSelectListener? = null

    private lateinit var tvRoute: TextView
    private lateinit var listRecyclerView: RecyclerView
    private lateinit var recyclerManager: RecyclerManager

    /**
     * Stays null until onLoaded runs; each inner list holds one route's sources and is picked by
     * routeIndex.
     */
    private var routeGroups: ArrayList<ArrayList<TVSource>>? = null

    fun setRouteListener(listener: RouteSelectListener?) {
        this.routeListener = listener
    }

    /**
     * Each menu item's id is its group index, so the click handler can use itemId directly as
     * routeIndex; the label gets index + 1, so group 0 is shown as route 1.
     */
    private fun showRouteMenu(view: View) {
        val popupMenu = PopupMenu(context, view)
        routeGroups?.indices?.forEach { index ->
            popupMenu.menu.add(0, index, 0, MessageFormat.format(getString(R.string.route_index_name), index + 1))
        }
        popupMenu.setOnMenuItemClickListener {
            routeIndex = it.itemId
            tvRoute.text = it.title
            // The menu is only attached in onLoaded after a non-empty list arrived, so routeGroups
            // is set by the time this runs.
            adapter.setDataList(routeGroups!![routeIndex])
            recyclerManager.notifyDataSetChanged()
            true
        }
        popupMenu.show()
    }

    /**
     * Called by PlaySourceLoader; a null or empty result still overwrites routeGroups but leaves
     * the grid empty and the label without a menu.
     */
    override fun onLoaded(sources: ArrayList<ArrayList<TVSource>>?) {
        routeGroups = sources
        if (sources != null && sources.size > 0) {
            // A stored route index past the end of the loaded groups falls back to the first
            // group, so a shorter source list never indexes out of range; the label and the
            // reported route follow it.
            if (sources.size <= routeIndex) {
                routeIndex = 0
                tvRoute.text = MessageFormat.format(getString(R.string.route_index_name), routeIndex + 1)
            }
            adapter.setDataList(sources[routeIndex])
            recyclerManager.notifyDataSetChanged()
            // Scrolling waits until the adapter holds the route's data, so the position can exist
            // in the list.
            listRecyclerView.scrollToPosition(initialPosition)
            tvRoute.setOnClickListener { showRouteMenu(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            playId = bundle.getInt(KEY_PLAY_ID)
            routeIndex = bundle.getInt(KEY_ROUTE)
            initialPosition = bundle.getInt(KEY_POSITION)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog's content is set, so this happens
        // while the view is being created.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_route_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Window size is set here because the dialog window exists by start; the transparent
        // background lets the layout's own background show.
        val dialogWindow = dialog!!.window
        dialogWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val lp = dialogWindow.attributes
        lp.gravity = Gravity.CENTER
        // The dialog spans the screen width less 128 pixels, e.g. 952 px on a 1080 px wide
        // display.
        lp.width = dm.widthPixels - 128
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow.attributes = lp
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tvRoute = view.findViewById(R.id.tvRoute)
        listRecyclerView = view.findViewById(R.id.offlineRecyclerView)

        listRecyclerView.isNestedScrollingEnabled = false
        listRecyclerView.addItemDecoration(EdgeSpacingDecoration(4))

        recyclerManager = RecyclerManager(listRecyclerView)
        recyclerManager.setLayoutManager(GridLayoutManager(context, 4))
        recyclerManager.setAdapter(adapter)
        // The reported name is the current label text, together with the route index and the
        // tapped position within that route's group.
        recyclerManager.setOnItemClickListener { _, position, _ ->
            routeListener?.onRouteSelected(tvRoute.text.toString(), routeIndex, position)
            dismiss()
        }

        // The label starts from the argument route; onLoaded resets it to the first route if that
        // index is out of range.
        tvRoute.text = MessageFormat.format(getString(R.string.route_index_name), routeIndex + 1)
        // Loading starts only after tvRoute and recyclerManager are assigned, since onLoaded uses
        // both lateinit fields.
        PlaySourceLoader.getInstance().loadSources(playId, this)
    }

    interface RouteSelectListener {
        fun onRouteSelected(name: String?, route: Int, position: Int)
    }

    /**
     * Holds one route's sources at a time; the whole list is replaced through setDataList when the
     * route changes.
     */
    inner class RouteAdapter : BaseAdapter<BaseViewHolder<TVSource>, TVSource>() {

        override fun onBindViewHolder(holder: BaseViewHolder<TVSource>, position: Int) {
            holder.bind(getData(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TVSource> {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_route, parent, false)
            return RouteViewHolder(v)
        }

    }

    inner class RouteViewHolder(v: View) : BaseViewHolder<TVSource>(v) {
        private val label: CheckedTextView = v.findViewById<CheckedTextView>(R.id.ctv_label)!!

        override fun bind(data: TVSource) {
            label.text = data.name
        }
    }

    companion object {
        private const val KEY_PLAY_ID = "play_id"
        private const val KEY_ROUTE = "route"
        private const val KEY_POSITION = "position"

        /**
         * Everything the dialog needs travels in its arguments bundle, which Android restores when
         * it recreates the fragment.
         */
        fun newInstance(playId: Int, routeIndex: Int, initialPosition: Int) =
            RouteSelectDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_PLAY_ID, playId)
                    putInt(KEY_ROUTE, routeIndex)
                    putInt(KEY_POSITION, initialPosition)
                }
            }
    }
}
