/*
 * Loads the stored source row whose id equals the show's id as Int, emits it as a single TVPlay of
 * that id and play list, then completes.
 */
package com.dralezo.flobber.module.movie

import com.dralezo.flobber.App
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.TVPlay
import com.dralezo.flobber.db.SourceDB
import com.dralezo.flobber.db.TvSourceEntity
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.annotations.NonNull

internal class LocalPlayLoader(private val info: TVInfo) : FlowableOnSubscribe<TVPlay> {
    @Throws(Exception::class)
    override fun subscribe(@NonNull it: FlowableEmitter<TVPlay>) {
        SourceDB.getDatabase(App.getContext()).sourceDao.findById(info.id.toInt())?.let { entity: TvSourceEntity ->
            it.onNext(TVPlay(entity.id, entity.playList))
        }
        // Completes even when no row matched, yielding an empty stream.
        it.onComplete()
    }
}
