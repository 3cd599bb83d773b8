/*
 * Lists the TVSource entries that belong to an id passed in the launching intent. onCreate wires
 * the pull-to-refresh layout and the RecyclerView through RecyclerManager, reads the id, turns on
 * the spinner and asks the presenter for sources. A pull-to-refresh asks again for the same id.
 * showSources replaces the adapter's data and redraws the list, and onEnd stops the spinner. Each
 * row shows a name and an address, with buttons to copy the address or open it in another app.
 */
package com.dralezo.flobber.module.source

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dralezo.flobber.R
import com.dralezo.flobber.base.BaseActivity
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.ToolbarUtil
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager

class SourceActivity : BaseActivity(), SourceView, ItemClickSupport.OnItemClickListener,
 SwipeRefreshLayout.OnRefreshListener {
  private lateinit var sourceSwipeRefreshLayout: SwipeRefreshLayout
  private lateinit var sourceRecyclerView: RecyclerView
  private lateinit var recyclerManager: RecyclerManager
  private lateinit var adapter: SourceAdapter
  /**
   * Must be assigned before onCreate reaches selectSource, or reading the lateinit property
   * throws.
   */
  lateinit var presenter: SourcePresenter

  /**
   * Defaults to 0 when the intent has no "id" extra. It is kept so that a refresh reloads the same
   * id.
   */
  private var sourceId = 0

  /**
   * Only swaps the data and notifies the list. The spinner is left running until onEnd is called.
   */
  override fun showSources(downList: ArrayList<TVSource>) {
    adapter.setDataList(downList)
    recyclerManager.notifyDataSetChanged()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_source)
    ToolbarUtil.setupNavigation(this, findViewById<Toolbar>(R.id.toolbar), true)

    sourceSwipeRefreshLayout = findViewById(R.id.sourceSwipeRefreshLayout)
    ToolbarUtil.setColorScheme(sourceSwipeRefreshLayout)

    sourceRecyclerView = findViewById(R.id.sourceRecyclerView)
    recyclerManager = RecyclerManager(sourceRecyclerView)
    sourceRecyclerView.isNestedScrollingEnabled = false
    sourceRecyclerView.addItemDecoration(EdgeSpacingDecoration(8))
    recyclerManager.setLayoutManager(LinearLayoutManager(this))
    adapter = SourceAdapter()
    recyclerManager.setAdapter(adapter)
    recyclerManager.setOnItemClickListener(this)
    sourceSwipeRefreshLayout.setOnRefreshListener(this)

    // The key must match the one Launcher.launch writes. A missing extra gives 0.
    sourceId = intent.getIntExtra("id", 0)
    // Setting isRefreshing from code does not fire onRefresh, so the first load is requested
    // directly on the next line.
    sourceSwipeRefreshLayout.isRefreshing = true
    presenter.selectSource(sourceId)
  }

  override fun onEnd() {
    sourceSwipeRefreshLayout.isRefreshing = false
  }

  override fun onItemClicked(parent: RecyclerView, position: Int, v: View) {
  }

  /**
   * The layout shows its own spinner during a pull, so this only has to repeat the request for the
   * stored id.
   */
  override fun onRefresh() {
    presenter.selectSource(sourceId)
  }

  /**
   * Inner so it can create the inner SourceViewHolder, which needs the activity for getString,
   * getSystemService and startActivity.
   */
  inner class SourceAdapter : BaseAdapter<BaseViewHolder<TVSource>, TVSource>() {
    override fun onBindViewHolder(holder: BaseViewHolder<TVSource>, position: Int) {
      holder.bind(getData(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<TVSource> {
      return SourceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_source, parent, false))
    }

  }

  inner class SourceViewHolder(v: View) : BaseViewHolder<TVSource>(v) {
    /**
     * The !! makes holder creation throw if item_source lacks any of these four ids.
     */
    private val nameView: TextView = v.findViewById<TextView>(R.id.item_source_title)!!
    private val addressView: TextView = v.findViewById<TextView>(R.id.item_source_content)!!
    private val copyButton: View = v.findViewById<View>(R.id.item_source_copy)!!
    private val openButton: View = v.findViewById<View>(R.id.item_source_open)!!

    /**
     * Listeners are set again on every bind, so a recycled holder acts on its current item, not an
     * earlier one.
     */
    override fun bind(data: TVSource) {
      try {
        // Removes every occurrence of the literal substring from the name before showing it, not
        // just the first.
        nameView.text = data.name.replace("下载", "")
        addressView.text = data.address

        copyButton.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View) {
            val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The copied text is the address. "Label" is only the clip's description label.
            val clip = ClipData.newPlainText("Label", data.address)
            clipboard.setPrimaryClip(clip)

            Toast.makeText(itemView.context, getString(R.string.copied_the_source_link), Toast.LENGTH_SHORT).show()
          }

        })

        openButton.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View) {
            // The address is parsed as a URI with no checking. If no app handles it, nothing opens
            // and the failure is only logged.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(data.address)
            try {
              startActivity(intent)
            } catch (e: ActivityNotFoundException) {
              e.printStackTrace()
            }
          }

        })

        // Tapping the address text does the same as the open button.
        addressView.setOnClickListener(object : View.OnClickListener {
          override fun onClick(v: View) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(data.address)
            try {
              startActivity(intent)
            } catch (e: ActivityNotFoundException) {
              e.printStackTrace()
            }
          }
        })
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

  }

  companion object Launcher {
    /**
     * Writes the id under "id", the key that onCreate reads back.
     */
    fun launch(context: Context, id: Int) {
      context.startActivity(Intent(context, SourceActivity::class.java).putExtra("id", id))
    }
  }
}
