/*
 * Loads the nested source lists for one database record off the main thread and hands them to a
 * callback on the main thread, caching the parsed result in a process-wide singleton. loadSources
 * reads the record's playList through SourceDB, parses it with AppHelper.parseSources and emits it
 * once. Later calls reuse the cache whatever id they pass, until clear drops both the cache and
 * the instance.
 */
package com.dralezo.flobber.module.play

import com.dralezo.flobber.App
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.db.SourceDB
import com.dralezo.flobber.helper.AppHelper
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

import java.util.ArrayList

class PlaySourceLoader private constructor() {

    /**
     * Holds the first successfully parsed result. It is not keyed by id, so it stays in place
     * until clear is called.
     */
    private var sources: ArrayList<ArrayList<TVSource>>? = null

    fun loadSources(id: Int, callBack: LoadCallback) {
        Flowable.create(object : FlowableOnSubscribe<ArrayList<ArrayList<TVSource>>> {
            override fun subscribe(emitter: FlowableEmitter<ArrayList<ArrayList<TVSource>>>) {
                try {
                    if (sources == null) {
                        val sourceDao = SourceDB
                                .getDatabase(App.getContext())
                                .sourceDao
                        val entity = sourceDao.findById(id)
                        if (entity != null) {
                            val urls = entity.playList
                            if (urls != null) {
                                sources = AppHelper.parseSources(urls)
                                if (sources != null) {
                                    emitter.onNext(sources!!)
                                }
                            }
                        }
                    } else {
                        emitter.onNext(sources!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Completion is sent on every path, so a missing record, a null playList or a null
                // parse result all finish without calling onLoaded.
                emitter.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<ArrayList<ArrayList<TVSource>>> {
                    override fun onSubscribe(s: Subscription?) {
                        // Requesting 10 is more than the single item ever emitted, so the buffered
                        // value is always delivered.
                        s!!.request(10L)
                    }

                    override fun onNext(t: ArrayList<ArrayList<TVSource>>?) {
                        callBack.onLoaded(t)
                    }

                    override fun onError(t: Throwable?) {}

                    override fun onComplete() {}
                })
    }

    interface LoadCallback {
        fun onLoaded(sources: ArrayList<ArrayList<TVSource>>?)
    }

    companion object {

        private var instance: PlaySourceLoader? = null

        fun getInstance(): PlaySourceLoader {
            if (null == instance) instance = PlaySourceLoader()
            return instance!!
        }

        fun clear() {
            if (null != instance) {
                instance!!.sources = null
            }
            instance = null
        }
    }
}
