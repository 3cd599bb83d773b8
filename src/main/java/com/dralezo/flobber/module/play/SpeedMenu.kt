/*
 * Groups the parts of a playback-speed list: a bean with a label and a checked flag, an adapter
 * that inflates item_play_speed rows, and a holder that shows the label in a CheckedTextView with
 * its check state. The labels come from the play_speed string array.
 */
package com.dralezo.flobber.module.play

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import com.dralezo.flobber.R
import com.eldevik.framework.base.BaseAdapter
import com.eldevik.framework.base.BaseViewHolder

class SpeedMenu {
    /**
     * checked is a var so the selected entry can be changed in place. The holder only shows the
     * change once the row is rebound.
     */
    data class SpeedBean(val name: String, var checked: Boolean)

    class SpeedAdapter : BaseAdapter<SpeedViewHolder, SpeedBean>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_play_speed, parent, false)
            return SpeedViewHolder(view)
        }

        override fun onBindViewHolder(holder: SpeedViewHolder, position: Int) = holder.bind(getData(position))

    }

    class SpeedViewHolder(view: View) : BaseViewHolder<SpeedBean>(view) {
        private val nameView: CheckedTextView = view.findViewById(R.id.name)

        override fun bind(data: SpeedBean) {
            nameView.text = data.name
            nameView.isChecked = data.checked
        }
    }

    companion object {
        fun getSpeedNames(context: Context): Array<String> {
            return context.resources.getStringArray(R.array.play_speed)
        }
    }
}
