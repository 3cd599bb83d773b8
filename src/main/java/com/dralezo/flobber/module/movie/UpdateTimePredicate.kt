package com.dralezo.flobber.module.movie

import android.text.TextUtils
import com.dralezo.flobber.common.response.DetailResponse
import io.reactivex.annotations.NonNull
import io.reactivex.functions.Predicate

// Accepts a cached detail without an update time or with the expected one.
internal class UpdateTimePredicate(private val updateTime: String?) : Predicate<DetailResponse> {
    @Throws(Exception::class)
    override fun test(@NonNull it: DetailResponse): Boolean {
        // Keeps the cache when update_time is empty or equals updateTime, e.g. "5" and "5". Any
        // difference drops it, forcing a remote load.
        return TextUtils.isEmpty(it.movie.update_time) || updateTime.equals(it.movie.update_time)
    }
}
