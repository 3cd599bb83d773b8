/*
 * Loads a title's detail, related items and play list, preferring stored copies over the server.
 * loadSource either asks the server at once or reads the cached detail on an IO thread, then on
 * the main thread shows it or falls back to getRemoteMovie. A shown cached detail tries the stored
 * play list through loadLocalPlayList, while a server detail goes straight to getRemotePlayList.
 * Both paths end in showPlayList, which parses play_list off the main thread into source groups.
 * Server replies are written to the database in detached IO coroutines so later calls find them.
 */
package com.dralezo.flobber.module.movie

import android.text.TextUtils
import android.util.Log
import com.dralezo.flobber.App
import com.dralezo.flobber.base.APIClient
import com.dralezo.flobber.base.CommonParam
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.TVPlay
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.common.response.DetailResponse
import com.dralezo.flobber.db.SourceDB
import com.dralezo.flobber.db.TvContent
import com.dralezo.flobber.db.TvSourceEntity
import com.eldevik.framework.base.ApiPresenter
import com.eldevik.framework.base.BaseCallback
import com.eldevik.framework.base.CallbackWrapper
import com.google.gson.GsonBuilder
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.util.ArrayList

/**
 * The view is held by ApiPresenter and read through a nullable view property, so every call on it
 * below is guarded and skipped once it is null.
 */
class MovieInfoPresenterImpl(view: MovieInfoView, private val apiClient: APIClient) :
    ApiPresenter<MovieInfoView>(view), MovieInfoPresenter {

    // Shows the cached detail when it is still current, otherwise loads it from the server.
    override fun loadSource(id: Int, updateTime: String?) {
        // An empty updateTime gives nothing to compare the cached update time with, so the cache is
        // skipped and the detail comes straight from the server.
        if (TextUtils.isEmpty(updateTime)) {
            getRemoteMovie(id)
        } else Flowable.create(CachedDetailLoader(id), BackpressureStrategy.BUFFER)
            .filter(UpdateTimePredicate(updateTime))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseCallback<DetailResponse>(view) {
                // Stays null when no row is cached or UpdateTimePredicate drops the cached detail.
                var result: DetailResponse? = null
                override fun onNext(d: DetailResponse?) {
                    result = d
                }

                // The decision waits for completion because an absent or rejected cache completes
                // without emitting. A null result then falls back to the server.
                override fun onComplete() {
                    super.onComplete()
                    // A failed cache read ends in onError instead, which is not overridden here,
                    // so it never reaches this server fallback.
                    if (result == null) {
                        getRemoteMovie(id)
                    } else {
                        // The view is checked again because completion arrives later on the main
                        // thread; if it was cleared meanwhile, nothing is shown and no play list
                        // is loaded.
                        this@MovieInfoPresenterImpl.view?.run {
                            // result is a mutable property, so Kotlin cannot smart-cast it and the
                            // ?.run is needed even though the if already saw it non-null.
                            result?.run {
                                showInfo(movie)
                                showRelated(more)
                                // Cached info is shown first. The play list follows from local
                                // storage or the network.
                                loadLocalPlayList(movie)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Shows the stored play list for this title. It fetches remotely when no row is stored or its
     * play_list is empty.
     */
    private fun loadLocalPlayList(info: TVInfo) {
        // Same shape as loadSource: the stored play list for info is read on an IO thread and the
        // decision waits for completion on the main thread.
        Flowable.create(LocalPlayLoader(info), BackpressureStrategy.BUFFER)
            .filter(AlwaysTruePredicate)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : BaseCallback<TVPlay>(view) {
                var result: TVPlay? = null
                override fun onNext(d: TVPlay?) {
                    result = d
                }

                override fun onComplete() {
                    super.onComplete()
                    result?.let {
                        // TextUtils.isEmpty is true for both null and "", so a stored row with
                        // either kind of play_list is fetched again.
                        if (!TextUtils.isEmpty(it.play_list)) {
                            showPlayList(it)
                        } else {
                            getRemotePlayList(info)
                        }
                    } ?: run {
                        // The let block ends in showPlayList or getRemotePlayList, which both
                        // return Unit and never null, so this branch runs only when result is null
                        // and exactly one call is made per completion.
                        getRemotePlayList(info)
                    }
                }
            })
    }

    /**
     * Shows the fetched detail and requests its play list. It then caches the response as JSON
     * under id, which CachedDetailLoader reads on a later loadSource.
     */
    private fun getRemoteMovie(id: Int) {
        val params = CommonParam()
        // The id goes in as decimal text, so 42 is sent as "42".
        params.put("id", id.toString())
        subscriber(
            apiClient.getVideoDetail(params.params),
            object : BaseCallback<DetailResponse>(view) {
                // Showing and caching are independent: with the view gone the detail is still
                // stored, but the play list is requested only when the view is present.
                override fun onNext(response: DetailResponse?) {
                    this@MovieInfoPresenterImpl.view?.let {
                        response?.let { detail: DetailResponse ->
                            it.showInfo(detail.movie)
                            it.showRelated(detail.more)
                            getRemotePlayList(detail.movie)
                        }
                    }
                    // The cache write runs on IO in its own Job, tied to no lifecycle. A failure
                    // is only printed and never reaches the view.
                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        try {
                            // The whole response is serialised, so the stored text keeps movie and
                            // more together in one row.
                            val json: String = GsonBuilder().create().toJson(response)
                            // Keyed by the same id used for the request, which is the id a later
                            // loadSource call passes in.
                            SourceDB.getDatabase(App.getContext()).contentDao.insert(TvContent(id, json))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        )
    }

    /**
     * Fetches by source_id but stores under info.id, the key LocalPlayLoader looks up.
     */
    private fun getRemotePlayList(info: TVInfo) {
        Log.e("player", "getRemotePlayList")
        val params = CommonParam()
        params.put("sid", info.source_id.toString())
        addSubscriber(
            apiClient.getVideoPlayList(params.params),
            object : CallbackWrapper<TVPlay>(view) {
                override fun onSuccess(data: TVPlay) {
                    showPlayList(data)
                    // The result is shown before it is stored, so a failed insert still leaves the
                    // list visible.
                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        try {
                            // info.id is converted with toInt() for the Int first argument of
                            // TvSourceEntity; an exception from that conversion or from the insert
                            // ends in the catch below.
                            SourceDB.getDatabase(App.getContext()).sourceDao.insert(
                                TvSourceEntity(
                                    info.id.toInt(),
                                    data.play_list
                                )
                            )
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
            }
        )
    }

    /**
     * Parsing runs on IO. A null play_list shows nothing and starts no work.
     */
    fun showPlayList(data: TVPlay) {
        // An empty but non-null play_list still goes to the parser.
        data.play_list?.let { playList ->
            Flowable.create(SourceListParser(playList), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<ArrayList<ArrayList<TVSource>>> {
                    override fun onSubscribe(s: Subscription?) {
                        // SourceListParser emits a single item, so a demand of 10 never limits it.
                        s!!.request(10)
                    }

                    override fun onNext(sourceGroups: ArrayList<ArrayList<TVSource>>?) {
                        // observeOn puts this on the main thread; a cleared view drops the groups.
                        view?.showSourceGroups(sourceGroups)
                    }

                    // A parse error reaches the view as an error instead of source groups.
                    override fun onError(t: Throwable?) {
                        view?.onError(t)
                    }
                    override fun onComplete() {}
                })
        }
    }

}
