/*
 * Label and value pair that can be passed through a Parcel.
 */
package com.fennofen.barcodescanner.mlkit

import android.os.Parcel
import android.os.Parcelable

data class BarcodeField(
    val label: String,
    val value: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(label)
        dest.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BarcodeField> {
        /**
         * Reads the strings in the same order writeToParcel wrote them, label then value; a null
         * read makes the !! throw.
         */
        override fun createFromParcel(parcel: Parcel): BarcodeField {
            return BarcodeField(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<BarcodeField?> {
            return arrayOfNulls(size)
        }

    }
}
