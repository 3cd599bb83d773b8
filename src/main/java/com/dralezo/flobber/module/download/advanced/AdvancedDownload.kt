/*
 * Describes an external app's download service by its package, class, action and URL, and is
 * Parcelable so it can travel in an Intent or Bundle.
 */
package com.dralezo.flobber.module.download.advanced

import android.os.Parcel
import android.os.Parcelable

data class AdvancedDownload(val packageName: String, private val cls: String, private val action: String, val downloadUrl: String) : Parcelable {
    /**
     * Reads the four strings in the same order writeToParcel writes them; a null string makes the
     * !! throw.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!) {
    }

    /**
     * Gives read access to the private cls, which startDownloadService needs for the component
     * name.
     */
    fun getCls(): String {
        return cls
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packageName)
        parcel.writeString(cls)
        parcel.writeString(action)
        parcel.writeString(downloadUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AdvancedDownload> {
        override fun createFromParcel(parcel: Parcel): AdvancedDownload {
            return AdvancedDownload(parcel)
        }

        override fun newArray(size: Int): Array<AdvancedDownload?> {
            return Array<AdvancedDownload?>(size)
            { null }
        }
    }
}
