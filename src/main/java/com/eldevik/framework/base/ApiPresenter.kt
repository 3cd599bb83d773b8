package com.eldevik.framework.base

import h.a.b
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.e0.a
import io.reactivex.e_2
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 ** <Info>
 ** 基类Presenter
 ** <Info/>
 */

abstract class ApiPresenter<E : BaseView?>(view: E?) : BasePresenter {
    private var compositeDisposable: CompositeDisposable? = null
    var view: E? = null

    init {
        this.view = view
    }

    override fun onDetachView() {
        release()
    }

    /**
     * Runs removeAll first, then drops the view reference.
     */
    open fun release() {
        removeAll()
        view = null
    }

    fun <T> remove(disposable: a<Response<T>>) {
        // The container stays null until the first subscriber call, so remove and removeAll do
        // nothing before then.
        if (null != compositeDisposable) {
            compositeDisposable!!.a(disposable)
        }
    }

    fun removeAll() {
        if (null != compositeDisposable) {
            compositeDisposable!!.d()
        }
    }

    open fun <T> addSubscriber(
        observable: e_2<Response<T>>,
        subscriber: a<Response<T>>
    ) {
        subscriber(observable, subscriber)
    }

    /**
     * 统一线程处理
     * 统一线程处理
     */
    open fun <T> subscriber(observable: e_2<T>, subscriber: a<T>) {
        // The stream is subscribed before the subscriber is added to the container, which is
        // created on first use.
        setSubscribe(observable, subscriber)
        if (null == compositeDisposable) {
            compositeDisposable = CompositeDisposable()
        }
        compositeDisposable!!.b(subscriber)
    }

    companion object {
        /**
         * 统一线程处理
         * 统一线程处理
         */
        fun <T> setSubscribe(
            observable: e_2<T>,
            subscriber: b<T>
        ): b<T> {
            observable
                .n(Schedulers.b())
                .f(AndroidSchedulers.mainThread())
                .p(subscriber)
            // Returns the same subscriber instance that was passed in.
            return subscriber
        }
    }
}
