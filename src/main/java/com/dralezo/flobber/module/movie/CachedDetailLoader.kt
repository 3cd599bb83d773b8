/*
 * Emits the detail cached in the local content table for one id, parsed from its JSON text into a
 * DetailResponse, then completes.
 */
package com.dralezo.flobber.module.movie

import com.dralezo.flobber.App
import com.dralezo.flobber.common.response.DetailResponse
import com.dralezo.flobber.db.SourceDB
import com.dralezo.flobber.db.TvContent
import com.google.gson.GsonBuilder
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.annotations.NonNull

internal class CachedDetailLoader(private val id: Int) : FlowableOnSubscribe<DetailResponse> {
    @Throws(Exception::class)
    override fun subscribe(@NonNull it: FlowableEmitter<DetailResponse>) {
        // A null row from findById skips emission entirely, so callers see an empty stream rather
        // than an error.
        SourceDB.getDatabase(App.getContext()).contentDao.findById(id)?.let { tvContent: TvContent ->
            it.onNext(GsonBuilder().create().fromJson(tvContent.content, DetailResponse::class.java))
        }
        // Completion happens on both paths.
        it.onComplete()
    }
}
