/*
 * Loads the download sources for an id in two steps. The API first returns a DownloadResponse, and
 * its down_url string is then split into TVSource items by SourceListEmitter. The parse runs on
 * the io scheduler, and results reach the view on the main thread through showSources.
 */
package com.dralezo.flobber.module.download.advanced

import android.annotation.SuppressLint
import android.util.Log

import com.dralezo.flobber.base.APIClient
import com.dralezo.flobber.base.CommonParam
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.common.response.DownloadResponse
import com.eldevik.framework.base.ApiPresenter
import com.eldevik.framework.base.CallbackWrapper

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class DownloadPresenterImpl(view: AdvancedView, private var apiClient: APIClient) : ApiPresenter<AdvancedView>(view), AdvancedPresenter {

    @SuppressLint("CheckResult")
    override fun selectItem(id: Int) {
        val commonParam = CommonParam()
        commonParam.put("id", id.toString())
        val flowable = apiClient.getDownloadList(commonParam.params)
        addSubscriber(flowable, object : CallbackWrapper<DownloadResponse>(view) {
            override fun onSuccess(t: DownloadResponse) {
                this@DownloadPresenterImpl.view?.showDownloadResult(t)
                Log.e("tag_suc", "" + t)
                // The second step starts only after a successful response; on failure no sources
                // are loaded.
                loadSources(t.down_url)
            }
        })
    }

    fun loadSources(urls: String) {
        Flowable.create(SourceListEmitter<ArrayList<TVSource>>(urls), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<ArrayList<TVSource>> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(s: Subscription?) {
                        // The emitter sends one list and then completes, so a request of 10 covers
                        // it.
                        s!!.request(10)
                    }

                    override fun onNext(t: ArrayList<TVSource>) {
                        // The safe call skips the list when the view is null.
                        view?.showSources(t)
                    }

                    override fun onError(t: Throwable?) {
                    }
                })
    }
}
