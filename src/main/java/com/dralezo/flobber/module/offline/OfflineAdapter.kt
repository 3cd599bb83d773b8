/*
 * Shows one row per offline download, with a title built from the item's DownloadSource and a
 * status taken from the state stored in that source. bind looks up the matching Download in the
 * download manager's index by the source address. It then passes the stored state and that
 * Download to updateState, which picks the text, icons and which of the play image and progress
 * bar is visible. Delete and play taps go to the adapter-wide listener along with the row's
 * position, and nothing happens when no listener is set.
 */
package com.dralezo.flobber.module.offline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dralezo.flobber.App
import com.dralezo.flobber.R
import com.dralezo.flobber.module.download.DownloadHelper
import com.eldevik.framework.BaseApplication
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import java.text.MessageFormat

class OfflineAdapter : BaseAdapter<BaseViewHolder<OfflineItem>, OfflineItem>() {
    /**
     * Shared by every row and read only when a row is clicked, so a listener set after rows are
     * bound still receives their taps.
     */
    var listener: OfflineListener? = null

    override fun onBindViewHolder(holder: BaseViewHolder<OfflineItem>, i: Int) {
        holder.bind(getData(i))
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): BaseViewHolder<OfflineItem> {
        // Passing parent with attachToRoot false gives the row the parent's layout params, and the
        // list attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_offline, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<OfflineItem>(itemView) {
        val stateImg: ImageView
        private val deleteSub: View
        private val playSub: View
        val playImg: ImageView
        val progressBar: ProgressBar
        private val titleTv: TextView
        val stateTv: TextView
        private val downloadHelper: DownloadHelper

        /**
         * The lock is on this ViewHolder, not on the holder argument; the only call, from bind,
         * passes this, so both are the same row.
         */
        @Synchronized
        private fun updateState(holder: ViewHolder, state: Int, download: Download?) {
            // A state outside these branches leaves every view as the last bind set it.
            when (state) {
                Download.STATE_DOWNLOADING -> {
                    val hintText: String
                    // The stored state can say downloading while the index has no entry for the
                    // address; in that case the ready hint is shown instead of a percentage.
                    if (download != null) {
                        val pattern = App.getContext().getString(R.string.hint_offline_item_down)
                        val pValue: Float
                        // A negative percentage, as reported when the total size is unknown, is
                        // shown as 0.
                        pValue = if (download.percentDownloaded < 0) {
                            0f
                        } else {
                            download.percentDownloaded
                        }
                        // Uses the default locale, so 37.5f becomes "37.50", or "37,50" where a
                        // comma is the decimal separator. MessageFormat then receives ready-made
                        // text rather than a number it would format again.
                        val progress = String.format("%.2f", pValue)
                        hintText = MessageFormat.format(pattern, progress)
                    } else {
                        hintText = App.getContext().getString(R.string.hint_offline_item_ready)
                    }
                    holder.stateTv.text = hintText
                    holder.stateImg.setImageResource(R.drawable.bg_offline_item_downloading)
                    // The downloading and queued branches set no image on playImg, because they
                    // hide it.
                    holder.playImg.visibility = View.GONE
                    holder.progressBar.visibility = View.VISIBLE
                }
                // Completed rows get the play icon, while failed and stopped rows get the download
                // icon. All three share the completed background and hide the progress bar.
                Download.STATE_COMPLETED -> {
                    holder.stateTv.text = App.getContext().getString(R.string.hint_offline_item_completed)
                    holder.playImg.setImageResource(R.drawable.icon_offline_item_play)
                    holder.stateImg.setImageResource(R.drawable.bg_offline_item_completed)
                    holder.playImg.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE
                }
                Download.STATE_FAILED -> {
                    holder.stateTv.text = App.getContext().getString(R.string.hint_offline_item_failed)
                    holder.playImg.setImageResource(R.drawable.icon_offline_item_download)
                    holder.stateImg.setImageResource(R.drawable.bg_offline_item_completed)
                    holder.playImg.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE
                }
                // A removing download is shown exactly like a stopped one.
                Download.STATE_STOPPED, Download.STATE_REMOVING -> {
                    holder.stateTv.text = App.getContext().getString(R.string.hint_offline_item_stopped)
                    holder.playImg.setImageResource(R.drawable.icon_offline_item_download)
                    holder.stateImg.setImageResource(R.drawable.bg_offline_item_completed)
                    holder.playImg.visibility = View.VISIBLE
                    holder.progressBar.visibility = View.GONE
                }
                Download.STATE_QUEUED, Download.STATE_RESTARTING -> {
                    holder.stateTv.text = App.getContext().getString(R.string.hint_offline_item_queue)
                    holder.stateImg.setImageResource(R.drawable.bg_offline_item_downloading)
                    holder.playImg.visibility = View.GONE
                    holder.progressBar.visibility = View.VISIBLE
                }
                else -> {}
            }
        }

        override fun bind(data: OfflineItem) {
            // A row without a source keeps its views and click listeners exactly as the previous
            // bind left them.
            if (data.downloadSource == null) {
                return
            }
            // Title and name are joined by a space, so "A" and "B" give "A B"; MessageFormat
            // writes a null argument as "null".
            titleTv.setText(MessageFormat.format("{0} {1}", data.downloadSource.title, data.downloadSource.name))
            val downloadManager: DownloadManager = downloadHelper.downloadManager
            val downloadIndex = downloadManager.downloadIndex
            // The source address is used as the download id, and getDownload returns null when the
            // index has no such download.
            val download = downloadIndex.getDownload(data.downloadSource.address)
            // The row's state comes from the stored source; the Download only supplies the
            // progress percentage.
            updateState(this, data.downloadSource.state, download)
            // The position is read when the tap happens rather than captured at bind time, so it
            // follows the row if it moves.
            deleteSub.setOnClickListener { view: View? ->
                if (listener != null) {
                    listener!!.onItemDelete(adapterPosition)
                }
            }
            playSub.setOnClickListener { view: View? ->
                if (listener != null) {
                    listener!!.onItemPlay(adapterPosition)
                }
            }
        }

        init {
            // primary_sub is wired to delete and secondary_sub to play. Each !! throws if the
            // inflated layout lacks that id.
            deleteSub = itemView.findViewById<View>(R.id.primary_sub)!!
            playSub = itemView.findViewById<View>(R.id.secondary_sub)!!
            playImg = itemView.findViewById<ImageView>(R.id.play_img)!!
            progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)!!
            titleTv = itemView.findViewById<TextView>(R.id.title_tv)!!
            stateTv = itemView.findViewById<TextView>(R.id.state_tv)!!
            stateImg = itemView.findViewById<ImageView>(R.id.state_img)!!
            // Requires the running application to be App, otherwise this cast throws
            // ClassCastException.
            downloadHelper = (BaseApplication.getInstance() as App).downloadHelper
        }
    }
}
