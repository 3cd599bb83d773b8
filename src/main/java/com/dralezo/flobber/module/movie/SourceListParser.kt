/*
 * Runs AppHelper.parseSources on one play list string, emitting the nested source lists once, then
 * completing.
 */
package com.dralezo.flobber.module.movie

import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.helper.AppHelper
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.util.ArrayList

internal class SourceListParser(private val playList: String) :
    FlowableOnSubscribe<ArrayList<ArrayList<TVSource>>> {
    @Throws(Exception::class)
    override fun subscribe(emitter: FlowableEmitter<ArrayList<ArrayList<TVSource>>>) {
        // An exception thrown while parsing leaves subscribe before onComplete.
        emitter.onNext(AppHelper.parseSources(playList))
        emitter.onComplete()
    }
}
