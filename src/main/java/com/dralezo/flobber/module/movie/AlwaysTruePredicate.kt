/*
 * RxJava predicate that accepts every TVPlay, so a filter using it lets each item through.
 */
package com.dralezo.flobber.module.movie

import com.dralezo.flobber.common.TVPlay
import io.reactivex.annotations.NonNull
import io.reactivex.functions.Predicate

internal object AlwaysTruePredicate : Predicate<TVPlay> {
    @Throws(Exception::class)
    override fun test(@NonNull it: TVPlay): Boolean {
        return true
    }
}
