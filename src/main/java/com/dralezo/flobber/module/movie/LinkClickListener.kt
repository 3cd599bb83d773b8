/*
 * Opens WebActivity for a title's link, which is passed in the "URL" extra, when the link row on
 * the detail screen is tapped.
 */
package com.dralezo.flobber.module.movie

import android.content.Intent
import android.view.View
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.module.WebActivity

class LinkClickListener(private val info: TVInfo, private val activity: MovieInfoActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        activity.startActivity(
            Intent(activity, WebActivity::class.java)
                .putExtra("URL", info.link)
        )
    }
}
