/*
 * Toggles the detail screen's favourite checkbox, then adds the title to the favourites store or
 * removes it by its numeric source id and web id.
 */
package com.dralezo.flobber.module.movie

import android.view.View
import com.dralezo.flobber.common.TVInfo

class FavoriteClickListener(private val info: TVInfo, private val activity: MovieInfoActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.ckFavorite.isChecked = !activity.ckFavorite.isChecked
        if (activity.ckFavorite.isChecked) {
            activity.favoriteDb.add(info)
        } else {
            activity.favoriteDb.remove(info.source_id!!.toInt(), info.web_id)
        }
    }
}
