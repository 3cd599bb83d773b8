/*
 * Runs the main screen's requests and caching for a MainView. Each API call goes through
 * addSubscriber with a CallbackWrapper that hands results to the view. Recommendations fetched
 * from the network are shown only while the cache is empty, then stored as JSON. loadTvList parses
 * that JSON back on the io scheduler and shows it on the main thread. Search paging keeps its
 * state in a single Page object, updated on success and from response headers. Config is shown
 * first and then saved on the io scheduler through ConfigSaver.
 */
package com.dralezo.flobber.module.main

import android.text.TextUtils
import androidx.preference.PreferenceManager
import com.dralezo.flobber.App
import com.dralezo.flobber.base.APIClient
import com.dralezo.flobber.base.CommonParam
import com.dralezo.flobber.common.Checker
import com.dralezo.flobber.common.ConfigManager
import com.dralezo.flobber.common.Notice
import com.dralezo.flobber.common.TVInfo
import com.dralezo.flobber.common.response.ConfigResponse
import com.dralezo.flobber.common.response.RecResponse
import com.dralezo.flobber.helper.NoticeStore
import com.dralezo.flobber.helper.PaginationHelper
import com.eldevik.framework.base.ApiPresenter
import com.eldevik.framework.base.CallbackWrapper
import com.eldevik.framework.base.Page
import com.eldevik.framework.utils.PageUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Headers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class HomePresenter(view: MainView, private val apiClient: APIClient) : ApiPresenter<MainView>(view), MainPresenter {
    /**
     * Written by refreshRecommendations and read by loadTvList.
     */
    private val cache: HomeRecCache = HomeRecCache()
    /**
     * The one Page object for search paging; getPage and pageState both return this same instance.
     */
    private val page: Page = Page()

    override fun getPage(): Page {
        return page
    }

    override fun checkUpdate() {
        val params = CommonParam().params
        addSubscriber(
                apiClient.getCheck(params),
                object : CallbackWrapper<Checker>(view) {
                    override fun onSuccess(t: Checker) {
                        val configManager = ConfigManager.getInstance()
                        // The checker and country are stored before the view is told, so stored
                        // values are current when the update prompt appears.
                        configManager.saveChecker(t)
                        configManager.saveCountry(t.country)
                        view?.showUpdateCheck(t)
                    }
                })
    }

    // 搜索电影
    override fun submitSearch(search: String, cate: String, tags: String, year: String, area: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext())
        // A missing "pinyin" preference counts as false. It is sent as the string "true" or
        // "false" under "letter".
        val pinyin = preferences.getBoolean("pinyin", false)
        val param = CommonParam()
        // Within this class page is changed only in the callbacks below, so a failed request asks
        // for the same page again next time.
        param.put("page", page.nextPage.toString())
        param.put("cate", "$cate")
        param.put("tags", "$tags")
        param.put("year", "$year")
        param.put("area", area)
        param.put("search", search)
        param.put("letter", "$pinyin")
        val params = param.params
        addSubscriber(
                apiClient.getVideoList(params),
                object : CallbackWrapper<List<TVInfo>>(view) {
                    override fun onSuccess(t: List<TVInfo>) {
                        // The page is advanced only while a view is attached, so a result that
                        // arrives with no view leaves paging unchanged.
                        if (view != null) {
                            PageUtil.updateNextPage(pageState)
                            view!!.showTvList(t)
                        }
                    }

                    override fun onSuccessHeader(headers: Headers) {
                        // Paging details from the response headers are written into the same Page
                        // object.
                        PaginationHelper.applyPaginationHeaders(pageState, headers)
                    }
                })
    }

    val pageState: Page
        get() = page

    override fun loadConfig() {
        val params = CommonParam().params
        addSubscriber(
                apiClient.getConfig(params),
                object : CallbackWrapper<ConfigResponse>(view) {
                    override fun onSuccess(t: ConfigResponse) {
                        view?.showConfig(t)
                        cacheConfig(t)
                    }

                    private fun cacheConfig(response: ConfigResponse) {
                        // subscribeOn(io) keeps saveConfigFromServer off the main thread.
                        // NoOpSubscriber ignores completion and errors alike.
                        Flowable.create(ConfigSaver(response), BackpressureStrategy.BUFFER)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(NoOpSubscriber())
                    }
                })
    }

    override fun refreshRecommendations() {
        val params = CommonParam().params
        addSubscriber(
                apiClient.getRec(params),
                object : CallbackWrapper<List<RecResponse>>(view) {
                    override fun onSuccess(t: List<RecResponse>) {
                        //存缓存
                        if (cache.isHomeRecEmpty) {
                            view?.showRecommendations(t)
                        }
                        try {
                            // A serialization error is printed and leaves the previously stored
                            // JSON untouched.
                            val gson = GsonBuilder().create()
                            val json = gson.toJson(t)
                            cache.setHomeRec(json)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
    }

    override fun loadNotice() {
        val params = CommonParam().params
        addSubscriber(apiClient.getNotice(params),
                object : CallbackWrapper<Notice?>(view) {
                    override fun onSuccess(notice: Notice?) {
                        // A null notice is ignored. A non-null one is shown and saved, and the
                        // fragment's showNoticeIfNeeded later reads it back from NoticeStore.
                        if (notice != null) {
                            view?.showNotice(notice)
                            NoticeStore.getInstance().saveNotice(notice)
                        }
                    }
                })
    }

    override fun loadTvList() {
        Flowable.create({ emitter: FlowableEmitter<List<RecResponse>> ->
            val json = cache.homeRec
            // An empty cache ends the stream with a NullPointerException, which onError below
            // swallows, so nothing is shown.
            if (TextUtils.isEmpty(json)) {
                emitter.onError(NullPointerException())
            } else {
                // The TypeToken subclass keeps the generic element type, so Gson builds
                // RecResponse objects rather than plain maps.
                val type = ListTypeToken().type
                val gson: Gson = GsonBuilder().create()
                emitter.onNext(gson.fromJson(json, type))
            }
            emitter.onComplete()
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<List<RecResponse>> {
                    override fun onSubscribe(s: Subscription?) {
                        // At most one list is ever emitted, so requesting 10 is never limiting.
                        s!!.request(10)
                    }

                    override fun onNext(recResponses: List<RecResponse>?) {
                        view?.showRecommendations(recResponses!!)
                    }

                    override fun onError(t: Throwable?) {}
                    override fun onComplete() {}
                })
    }
}
