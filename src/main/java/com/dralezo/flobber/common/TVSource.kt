package com.dralezo.flobber.common

import android.os.Parcel
import android.os.Parcelable

data class TVSource(
    val name: String,
    val address: String
) : Parcelable {
    /**
     * selected and isOffline sit outside the primary constructor, so equals, hashCode and toString
     * ignore them, and copy starts both at false.
     */
    var selected = false
    var isOffline = false

    /**
     * Constructor to use when re-constructing object from a parcel
     * @param parcel a parcel from which to read this object
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!
    ) {
        // Each flag is stored as one byte: 1 for true, 0 for false. Both are read after the two
        // strings, in the same order writeToParcel writes them.
        selected = parcel.readByte() != 0.toByte()
        isOffline = parcel.readByte() != 0.toByte()
    }

    /** called to describe the kinds of special objects an object's marshaled representation
     * @return a bitmask indicating the set of special object types marshalled by the object
     */
    override fun describeContents() = 0

    /** called to write this object to a parcel
     * @param dst  the parcel to which to write this instance
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    override fun writeToParcel(dst: Parcel, flags: Int) {
        dst.writeString(name)
        dst.writeString(address)
        dst.writeByte(if (selected) 1 else 0)
        dst.writeByte(if (isOffline) 1 else 0)
    }

    /** Companion object to instantiate objects from parcel
     */
    companion object CREATOR : Parcelable.Creator<TVSource> {
        /** Create an instance of TVSource from the parcel
         * @param parcel a parcel from which to read this object
         * @return an instance of TVSource
         */
        override fun createFromParcel(parcel: Parcel): TVSource {
            return TVSource(parcel)
        }

        /** Instantiate an array of TVSource objects of the given size
         * @param size the size of the array of objects to create
         * @return an array of TVSource objects of the given size
         */
        override fun newArray(size: Int): Array<TVSource?> {
            return arrayOfNulls(size)
        }
    }
}
