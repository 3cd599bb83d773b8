/*
 * Fetches download sources for a title and shows them as one flat list. selectSource sends the id
 * to the server, and on success deliverResponse runs SourceListEmitter on an IO thread and passes
 * the list to the view on the main thread. The list holds the usable down_url entries first, then
 * every source parsed from play_list.
 */
package com.dralezo.flobber.module.source

import android.text.TextUtils
import android.util.Log
import com.dralezo.flobber.base.APIClient
import com.dralezo.flobber.base.CommonParam
import com.dralezo.flobber.common.TVSource
import com.dralezo.flobber.common.response.DownloadResponse
import com.dralezo.flobber.helper.AppHelper
import com.eldevik.framework.base.ApiPresenter
import com.eldevik.framework.base.CallbackWrapper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class SourcePresenterImpl(view: SourceView, private val apiClient: APIClient) : ApiPresenter<SourceView>(
 view),
 SourcePresenter {
  /**
   * The id is sent as a string parameter, so 5 becomes "5".
   */
  override fun selectSource(id: Int) {
    val commonParam = CommonParam()
    commonParam.put("id", "$id")
    // Only success is handled here; other outcomes are left to CallbackWrapper.
    addSubscriber(apiClient.searchSource(commonParam.params), object : CallbackWrapper<DownloadResponse>(view) {
      override fun onSuccess(t: DownloadResponse) {
        deliverResponse(t)
      }
    })
  }

  private fun deliverResponse(response: DownloadResponse) {
    Flowable
     .create(SourceListEmitter(response), BackpressureStrategy.BUFFER)
     .subscribeOn(Schedulers.io())
     .observeOn(AndroidSchedulers.mainThread())
     .subscribe(object : Subscriber<ArrayList<TVSource>> {
      override fun onSubscribe(s: Subscription?) {
        // The emitter sends exactly one list, so requesting 10 is enough.
        s!!.request(10)
      }

      override fun onNext(t: ArrayList<TVSource>) {
        // A cleared view simply drops the list.
        view?.showSources(t)
      }

      override fun onError(t: Throwable?) {
      }

      override fun onComplete() {
      }

    })
  }

  /**
   * Always emits exactly one list and then completes. After a parse failure it still emits
   * whatever was collected, which may be empty.
   */
  class SourceListEmitter(private val response: DownloadResponse) : FlowableOnSubscribe<ArrayList<TVSource>>{
    override fun subscribe(emitter: FlowableEmitter<ArrayList<TVSource>>) {
      var list = ArrayList<TVSource>()
      try {
        // Entries are separated by '$' and each is split on '#'. For example, "a#X$b#Y" yields
        // TVSource("X", "a") and TVSource("Y", "b").
        var urlSplit = response.down_url.split("$");
        // Kotlin's split treats '$' and '#' as literal text, not regex, so '$' needs no escaping.
        for (item in urlSplit) {
          Log.e("tag_download", "item=$item");
          // Empty pieces, such as one after a trailing '$', are skipped.
          if (TextUtils.isEmpty(item)) {
            continue;
          }
          // Only the first two parts are read, so "a#X#Z" still yields TVSource("X", "a").
          val split = item.split("#");
          // A substring test on the part before '#', run before the name check, so such an entry
          // is dropped whether or not it has a name.
          if (split[0].contains("pan.baidu.com")) {
            //过滤掉百度网盘
            continue;
          }
          // An entry without '#' has no name and is skipped, like an empty one.
          if (split.size < 2) {
            continue;
          }
          // The part after '#' is the first argument and the part before it the second.
          list.add(TVSource(split[1], split[0]))
        }

        // Sources from play_list are appended after the download entries, flattened episode by
        // episode in order.
        if (!TextUtils.isEmpty(response.play_list)) {
          val parseSources = AppHelper.parseSources(response.play_list);
          for (episodes in parseSources) {
            for (source in episodes) {
              list.add(source);
            }
          }
        }

      } catch (e: Exception) {
        e.printStackTrace()
      }
      emitter.onNext(list)
      emitter.onComplete()
    }

  }
}
