/*
 * Base presenter that keeps a view reference and tracks RxJava subscriptions so they can be
 * cancelled when the view detaches. Requests go through addSubscriber or subscriber, which
 * subscribe on the IO scheduler, deliver results on the Android main thread, and add the
 * subscriber to a lazily created CompositeDisposable. onDetachView calls release, which clears
 * that container and nulls the view.
 */
package com.eldevik.framework.base

import org.reactivestreams.Subscriber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subscribers.DisposableSubscriber
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 ** <Info>
 ** 基类Presenter
 ** <Info/>
 */

abstract class ApiPresenter<E : BaseView?>(view: E?) : BasePresenter {
    /**
     * Stays null until the first subscription, so remove and removeAll do nothing before any
     * request.
     */
    private var compositeDisposable: CompositeDisposable? = null
    var view: E? = null

    init {
        this.view = view
    }

    override fun onDetachView() {
        release()
    }

    open fun release() {
        removeAll()
        view = null
    }

    fun <T> remove(disposable: DisposableSubscriber<Response<T>>) {
        if (null != compositeDisposable) {
            compositeDisposable!!.remove(disposable)
        }
    }

    fun removeAll() {
        if (null != compositeDisposable) {
            // clear disposes every tracked subscriber but keeps the container usable for later
            // additions.
            compositeDisposable!!.clear()
        }
    }

    open fun <T> addSubscriber(
        observable: Flowable<Response<T>>,
        subscriber: DisposableSubscriber<Response<T>>
    ) {
        subscriber(observable, subscriber)
    }

    /**
     * 统一线程处理
     * 统一线程处理
     */
    open fun <T> subscriber(observable: Flowable<T>, subscriber: DisposableSubscriber<T>) {
        // The subscription starts before the subscriber is tracked.
        setSubscribe(observable, subscriber)
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable!!.add(subscriber)
    }

    companion object {
        /**
         * 统一线程处理
         * 统一线程处理
         */
        fun <T> setSubscribe(
            observable: Flowable<T>,
            subscriber: Subscriber<T>
        ): Subscriber<T> {
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
            return subscriber
        }
    }
}
