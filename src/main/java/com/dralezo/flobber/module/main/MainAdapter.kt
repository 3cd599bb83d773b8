/*
 * Adapts a list of beans to a recycler view. While the load status is not hidden, it adds one
 * footer row after the data. Each bean's itemType picks its row: a native banner ad, a native
 * template ad, or otherwise a title/publish/image card. The footer gets its own type. Ad objects
 * set on the adapter are handed to ad holders only when those holders are created. Changing status
 * affects the row count and the footer's look only on the next count or bind, because the adapter
 * never notifies itself.
 */
package com.dralezo.flobber.module.main

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.helper.ImageLoader
import com.dralezo.flobber.helper.Logger
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView
import com.eldevik.framework.R
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseBean
import com.eldevik.framework.base.BaseViewHolder
import com.eldevik.load.LoadStatusAdapter.Status
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.formats.UnifiedNativeAd

internal class MainAdapter : BaseAdapter<BaseViewHolder<BaseBean>, BaseBean>() {
    /**
     * Controls both whether the footer row exists and what it shows. Any value other than
     * STATUS_LOAD_HIDE adds the row.
     */
    var status = Status.STATUS_LOAD_HIDE
    private var layoutId = R.layout.item_load_status
    private var nativeAd: NativeBannerAd? = null
    private var templateAd: UnifiedNativeAd? = null

    private val isShowLoadView: Boolean
        get() = status != Status.STATUS_LOAD_HIDE

    /**
     * Positions at or past the data size belong to the footer, which is configured from status.
     * Every other position binds the bean stored there.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<BaseBean>, position: Int) {
        if (position >= super.getItemCount()) {
            (holder as LoadStatusViewHolder).setStatus(status)
            val layoutParams = holder.itemView.layoutParams
            // In a staggered grid the footer spans every column, so it sits alone below the data
            // instead of filling one cell.
            if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                layoutParams.isFullSpan = true
            }
        } else {
            holder.bind(getData(position))
        }

    }

    fun setNativeAd(nativeAd: NativeBannerAd?) {
        this.nativeAd = nativeAd
    }

    fun setTemplateAd(templateAd: UnifiedNativeAd?) {
        this.templateAd = templateAd
    }

    override fun getItemCount(): Int {
        Logger.logDebug("adapter", "" + isShowLoadView)
        // With 10 beans and STATUS_LOADING this returns 11. With STATUS_LOAD_HIDE it returns 10.
        return super.getItemCount().plus(if (isShowLoadView) 1 else 0)
    }

    override fun getItemViewType(position: Int): Int {
        // The footer position reports -1, which onCreateViewHolder maps to the load status layout.
        // Data rows report the bean's own itemType.
        return if (position >= super.getItemCount()) {
            -1
        } else getData(position).itemType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<BaseBean> {
        val holder: BaseViewHolder<BaseBean>
        // -1 is the load status footer, 1001 a native banner ad, 1002 a native template ad
        if (viewType == -1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
            holder = LoadStatusViewHolder(view)
        } else if (viewType == 1001) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ad_native, parent, false)
            val nativeHolder = NativeAdViewHolder(view)
            // The holder reads the ad only here, so a later setNativeAd on the adapter reaches
            // only holders created after that call.
            nativeHolder.setNativeAd(nativeAd)
            holder = nativeHolder
        } else if (viewType == 1002) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_ad_template, parent, false)
            val templateHolder = TemplateAdViewHolder(view)
            // As with the banner ad, the template ad is captured once at creation, and recycled
            // holders keep it.
            templateHolder.setTemplateAd(templateAd)
            holder = templateHolder
        } else {
            // Any other type, including unknown values, becomes a movie card, whose bind casts the
            // bean's object to TVInfo.
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_movie, parent, false)
            holder = TvInfoViewHolder(view)
        }
        return holder
    }

    internal class TvInfoViewHolder(itemView: View) : BaseViewHolder<BaseBean>(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val publishView: TextView = itemView.findViewById(R.id.publish)
        private val imageView: ImageView = itemView.findViewById(R.id.image)

        override fun bind(data: BaseBean) {
            // A bean whose object is not a TVInfo throws a ClassCastException here. Only TVInfo
            // beans may therefore use a type other than the footer and ad types.
            val info = data.`object` as TVInfo
            titleView.text = info.title
            publishView.text = info.publish
            ImageLoader.load(imageView, info.image_url)
        }
    }

    class NativeAdViewHolder(itemView: View) : BaseViewHolder<BaseBean>(itemView) {
        private val container: LinearLayout = itemView.findViewById(R.id.container)
        private var nativeAd: NativeBannerAd? = null
        override fun bind(bean: BaseBean?) {
            // With no ad the container keeps its inflated contents. A recycled holder drops the ad
            // view of its last bind, so one row shows one ad.
            if (null != nativeAd) {
                val adView = NativeBannerAdView.render(
                    itemView.context,
                    nativeAd,
                    NativeBannerAdView.Type.HEIGHT_100
                )
                container.removeAllViews()
                container.addView(adView)
            }
        }

        fun setNativeAd(nativeAd: NativeBannerAd?) {
            this.nativeAd = nativeAd
        }
    }

    class TemplateAdViewHolder(
        itemView: View
    ) : BaseViewHolder<BaseBean>(itemView) {
        private var templateView = itemView.findViewById<TemplateView>(R.id.my_template)
        private var templateAd: UnifiedNativeAd? = null

        override fun bind(bean: BaseBean?) {
            // With no ad the template view is left as inflated. Otherwise it gets a white main
            // background from the app's colors before the ad is attached.
            if (null != templateAd) {
                val styles = NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(ColorDrawable(itemView.context.resources.getColor(R.color.white)))
                    .build()
                templateView.setStyles(styles)
                templateView.setNativeAd(templateAd)
            }

        }

        fun setTemplateAd(templateAd: UnifiedNativeAd?) {
            this.templateAd = templateAd
        }
    }

    internal class LoadStatusViewHolder(itemView: View) : BaseViewHolder<BaseBean>(itemView) {
        /**
         * Both views are nullable, but setStatus dereferences them with !!. The footer layout must
         * therefore contain a progress view and a message view.
         */
        private var progressBar: ContentLoadingProgressBar? = itemView.findViewById(R.id.progress)
        private var messageView: TextView? = itemView.findViewById(R.id.message)

        /**
         * Left empty because the adapter configures this holder through setStatus rather than
         * bind.
         */
        override fun bind(bean: BaseBean?) {}
        /**
         * STATUS_LOADING shows only the spinner. STATUS_NO_MORE and STATUS_LOAD_FAILURE hide the
         * spinner and show the matching message. Any other status leaves both views as they were
         * last set.
         */
        fun setStatus(status: Status) {
            if (status == Status.STATUS_LOADING) {
                progressBar!!.visibility = View.VISIBLE
                messageView!!.visibility = View.GONE
            } else if (status == Status.STATUS_NO_MORE) {
                progressBar!!.visibility = View.GONE
                messageView!!.setText(R.string.no_more_data)
                messageView!!.visibility = View.VISIBLE
            } else if (status == Status.STATUS_LOAD_FAILURE) {
                progressBar!!.visibility = View.GONE
                messageView!!.visibility = View.VISIBLE
                messageView!!.setText(R.string.load_failure)
            }
        }
    }
}
