package com.dralezo.flobber.module.play

import com.dralezo.flobber.App
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.db.SourceDB
import com.dralezo.flobber.helper.AppHelper
import h.a.b
import h.a.c
import io.reactivex.BackpressureStrategy
import io.reactivex.e_2
import io.reactivex.f_2
import io.reactivex.g_2

import java.util.ArrayList

/**
 * Parsed sources are cached in one shared instance. clear() drops both the cache and that
 * instance.
 */
class PlaySourceLoader private constructor() {

    private var sources: ArrayList<ArrayList<TVSource>>? = null

    fun loadSources(id: Int, callBack: LoadCallback) {
        e_2.d(object : g_2<ArrayList<ArrayList<TVSource>>> {
            override fun a(emitter: f_2<ArrayList<ArrayList<TVSource>>>) {
                try {
                    // Once the cache is filled, it is emitted on every later call, whatever id is
                    // passed, until clear() resets it.
                    if (sources == null) {
                        val pHistoryDao = SourceDB
                                .getInstance(App.getContext())
                                .playHistoryDao
                        val x = pHistoryDao.findById(id)
                        // A missing history row, a null play list or a null parse result emits
                        // nothing. The subscriber then sees only completion, and onLoaded is not
                        // called.
                        if (x != null) {
                            val urls = x.playList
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
                    // Failures are only printed, so onComplete below still runs and no error is
                    // passed to the emitter.
                    e.printStackTrace()
                }
                emitter.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
                .n(io.reactivex.d0.a.b())
                .f(io.reactivex.y.b.a.a())
                .a(object : b<ArrayList<ArrayList<TVSource>>> {
                    override fun onSubscribe(s: c?) {
                        s!!.e(10L)
                    }

                    override fun onNext(t: ArrayList<ArrayList<TVSource>>?) {
                        // The value passed to onLoaded is typed nullable, so LoadCallback
                        // implementations must accept null.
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
