/*
 * Holds one TV title's metadata and makes it Parcelable so it can pass through an Android Parcel.
 * The Parcel constructor reads fields in the same order writeToParcel writes them, with the
 * attached TVSource last, and CREATOR exposes it to the framework. tvSource sits outside the
 * primary constructor, so equals, hashCode, copy and toString ignore it.
 */
package com.dralezo.flobber.common

import android.os.Parcel
import android.os.Parcelable

data class TVInfo(
    val id: String,              // ID number
    val area: String? = "",      // 地区
    val desc: String? = "",      // 简介
    val director: String? = "",  // 导演
    val image_url: String? = "", // 图像url
    val publish: String? = "",   // 出版信息
    val released: String? = "",     // 上映时间
    val tags: String? = "",       // 标签
    val source_id: String? = "",
    val starring: String? = "",   // 主演
    val title: String? = "",      // 片名
    val web_id: Int,
    val link: String? = "",       // 链接
    val t_type: Int,             // 电视类型
    val update_time: String?,

    ) : Parcelable {
    var tvSource: TVSource? = null

    /**
     * The id is read with !!, so a null id in the parcel throws NullPointerException, while the
     * other strings may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    ) {
        // A tvSource that was written as null reads back as null.
        tvSource = parcel.readParcelable(TVSource::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(area)
        parcel.writeString(desc)
        parcel.writeString(director)
        parcel.writeString(image_url)
        parcel.writeString(publish)
        parcel.writeString(released)
        parcel.writeString(tags)
        parcel.writeString(source_id)
        parcel.writeString(starring)
        parcel.writeString(title)
        parcel.writeInt(web_id)
        parcel.writeString(link)
        parcel.writeInt(t_type)
        parcel.writeString(update_time)
        // Any change to this order must be mirrored in the Parcel constructor, or every later
        // field is read from the wrong position.
        parcel.writeParcelable(tvSource, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Must be named CREATOR because Android looks up the Parcelable creator by that static field
     * name.
     */
    companion object CREATOR : Parcelable.Creator<TVInfo> {
        override fun createFromParcel(parcel: Parcel): TVInfo {
            return TVInfo(parcel)
        }

        override fun newArray(size: Int): Array<TVInfo?> {
            return arrayOfNulls(size)
        }
    }
}
