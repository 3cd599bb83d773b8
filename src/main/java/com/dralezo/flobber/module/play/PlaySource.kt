/*
 * Holds a playlist entry's title and an optional url string, and makes it Parcelable so it can be
 * passed in intents or bundles. Equality and hash use both fields, and the parcel constructor
 * reads the strings back in the order writeToParcel writes them.
 */
package com.dralezo.flobber.module.play

import android.os.Parcel
import android.os.Parcelable

/**
 * 播放列表的数据类
 */
class PlaySource : Parcelable {
    val title: String
    private val urls: String?

    constructor(title: String, url: String? = null) {
        this.title = title
        this.urls = url
    }

    /**
     * The read order must match writeToParcel: title first, then urls. A null title in the parcel
     * throws here.
     */
    constructor(`in`: Parcel) : this(`in`.readString()!!, `in`.readString())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlaySource) return false

        if (title != other.title) return false
        if (urls != other.urls) return false

        return true
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        // A null urls counts as 0, so two entries with the same title and both urls null hash and
        // compare equal.
        result = 31 * result + (urls?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlaySource(title=$title, urls=$urls)"
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(urls)
    }

    companion object CREATOR : Parcelable.Creator<PlaySource> {
        override fun createFromParcel(`in`: Parcel): PlaySource {
            return PlaySource(`in`)
        }

        override fun newArray(size: Int): Array<PlaySource?> {
            return arrayOfNulls(size)
        }
    }
}
