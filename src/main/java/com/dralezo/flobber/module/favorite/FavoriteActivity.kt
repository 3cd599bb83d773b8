/*
 * Shows the saved favorites as a list that is reloaded from FavoriteDao each time the screen
 * resumes, and opens MovieInfoActivity when a row is tapped. FavoriteAdapter binds each Favorite
 * to a FavoriteViewHolder and passes delete taps, by current adapter position, to the activity's
 * deleteListener. That listener removes the entry from the store, then from the adapter's list,
 * then tells the RecyclerView. Store and list stay in step because every resume rebuilds the list
 * from the store.
 */
package com.dralezo.flobber.module.favorite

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
import com.dralezo.flobber.common.Favorite
import com.dralezo.flobber.db.FavoriteDao
import com.dralezo.flobber.decoration.EdgeSpacingDecoration
import com.dralezo.flobber.helper.ToolbarUtil
import com.dralezo.flobber.module.movie.MovieInfoActivity
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.ItemClickSupport
import com.eldevik.load.RecyclerManager

class FavoriteActivity : BaseActivity() {
    private val favoriteStore = FavoriteDao()
    private lateinit var recyclerManager: RecyclerManager
    /**
     * Reads `adapter` only when a delete happens, so by then the later property has been set.
     */
    private val deleteListener = object : FavoriteAdapter.OnFavoriteDeleteListener {
        // Locks on this listener object, so two deletes cannot interleave their store, list and
        // view updates.
        @Synchronized
        override fun onItemDelete(position: Int) {
            try {
                val data = adapter.getData(position)
                // The store entry is identified by the pair of source_id and web_id, not by the
                // row position.
                favoriteStore.remove(data.source_id, data.web_id)
                adapter.dataList.removeAt(position)
                // Notifying a single removal shifts the positions of later rows, so later delete
                // taps resolve to the right item through adapterPosition.
                recyclerManager.notifyItemRemoved(position)
            } catch (e: Exception) {
                // If a step fails, for example a position of -1 when getData is called, the error
                // is only printed. The next onResume reload brings the list back in line with the
                // store.
                e.printStackTrace()
            }
        }
    }
    /**
     * Must be declared after deleteListener, because property initializers run in order and an
     * earlier adapter would receive an unset listener.
     */
    private val adapter: FavoriteAdapter = FavoriteAdapter(deleteListener)

    override fun shouldShowInterstitialAd(): Boolean = ConfigManager.getConfig().adConfig.ad_favorite_interstitial

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        ToolbarUtil.setupNavigation(this, findViewById<Toolbar>(R.id.toolbar), true)
        val rv = findViewById<RecyclerView>(R.id.favoriteRecyclerView)
        rv.addItemDecoration(EdgeSpacingDecoration(8))
        recyclerManager = RecyclerManager(rv)
        recyclerManager.setLayoutManager(LinearLayoutManager(this))
        recyclerManager.setAdapter(adapter)
        recyclerManager.setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, clickedView: View) {
                val data = adapter.getData(position)
                val intent = Intent(this@FavoriteActivity, MovieInfoActivity::class.java)
                    .putExtra("id", data.id.toString())
                    .putExtra("sid", data.source_id)
                    .putExtra("image", data.image_url)
                ContextCompat.startActivity(this@FavoriteActivity, intent, null)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Replaces the whole list on every resume, so changes made on other screens show up when
        // the user returns.
        adapter.dataList = favoriteStore.list()
        recyclerManager.notifyDataSetChanged()
    }

    class FavoriteAdapter(
        val onFavoriteListener: OnFavoriteDeleteListener
    ) : BaseAdapter<FavoriteAdapter.FavoriteViewHolder, Favorite>() {

        override fun onBindViewHolder(holder: FavoriteViewHolder, position: Int) {
            holder.bind(getData(position))
            holder.deleteView.setOnClickListener {
                // The handler removes itself after one tap, so a double tap cannot delete twice;
                // the next bind of this holder sets it again.
                holder.deleteView.setOnClickListener(null)
                // Uses adapterPosition rather than the bound `position`, because rows removed
                // earlier change where this row now sits.
                onFavoriteListener.onItemDelete(holder.adapterPosition)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteViewHolder =
            FavoriteViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.favorite_item, parent, false)
            )

        interface OnFavoriteDeleteListener {
            fun onItemDelete(position: Int)
        }

        class FavoriteViewHolder(view: View) : BaseViewHolder<Favorite>(view) {
            val deleteView: View = view.findViewById<View>(R.id.vDelete)
            private val titleView = view.findViewById<TextView>(R.id.tvItemTitle)
            private val subTitleView = view.findViewById<TextView>(R.id.tvItemSubTitle)

            override fun bind(data: Favorite) {
                titleView.text = data.title
                subTitleView.text = data.desc
            }
        }
    }

}
