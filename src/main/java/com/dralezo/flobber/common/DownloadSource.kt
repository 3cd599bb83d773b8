/*
 * Offline item passed between components as a Parcelable. writeToParcel writes the seven fields in
 * declaration order, and the Parcel constructor reads them back in the same order.
 */
package com.dralezo.flobber.common

import android.os.Parcel
import android.os.Parcelable

/**
 * One offline (downloaded) item, a row of the play_offline table. state holds the ExoPlayer
 * Download.STATE_* value last seen for the address and is updated in place.
 */
data class DownloadSource(
    val id: Int,
    val title: String,
    val imageUrl: String,
    val name: String,
    val address: String,
    var state: Int,
    val taskId: Int
) : Parcelable {

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun describeContents() = 0

    /**
     * Changing this order without changing the constructor's reads shifts every later field.
     */
    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeInt(id)
        dst.writeString(title)
        dst.writeString(imageUrl)
        dst.writeString(name)
        dst.writeString(address)
        dst.writeInt(state)
        dst.writeInt(taskId)
    }

    /**
     * Named CREATOR, as Parcelable requires. newArray returns an array of nulls for the framework
     * to fill.
     */
    companion object CREATOR : Parcelable.Creator<DownloadSource> {
        override fun createFromParcel(parcel: Parcel): DownloadSource {
            return DownloadSource(parcel)
        }

        override fun newArray(size: Int): Array<DownloadSource?> {
            return arrayOfNulls(size)
        }
    }
}
