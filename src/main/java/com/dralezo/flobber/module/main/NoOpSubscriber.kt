/*
 * Subscriber that requests one item and discards every signal, including errors; used to start the
 * background config save.
 */
package com.dralezo.flobber.module.main

import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class NoOpSubscriber : Subscriber<String?> {
    override fun onSubscribe(s: Subscription?) {
        s!!.request(1)
    }

    override fun onNext(s: String?) {}
    override fun onError(t: Throwable?) {}
    override fun onComplete() {}
}
