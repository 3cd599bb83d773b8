package com.dralezo.flobber.module.download.advanced

import android.text.TextUtils
import android.util.Log

import com.dralezo.flobber.common.TVSource

import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

// Parses "address#name" entries separated by "$", skipping Baidu pan links
internal class SourceListEmitter<T>(private val url: String) : FlowableOnSubscribe<ArrayList<TVSource>> {

    override fun subscribe(e: FlowableEmitter<ArrayList<TVSource>>) {
        val tvSourceList = ArrayList<TVSource>()
        try {
            // For example, "a.mp4#HD$b.m3u8#SD" yields two entries, each split into
            // split[0]="a.mp4" and split[1]="HD".
            val list = url.split("$")
            for (item in list) {
                Log.e("tag_download", "item=" + item)
                if (TextUtils.isEmpty(item)) continue
                val split = item.split("#")
                if (split[0].contains("pan.baidu.com")) {
                    continue
                }
                // An entry without "#" has no name and is skipped, like an empty one.
                if (split.size < 2) continue
                tvSourceList.add(TVSource(split[1], split[0]))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Exactly one list is always emitted, possibly empty, followed by completion.
        e.onNext(tvSourceList)
        e.onComplete()
    }
}
