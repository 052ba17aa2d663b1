/*
 * Holds a view's size and position as four integers and makes them Parcelable, writing and reading
 * them as ints in one fixed order.
 */
package com.pelvilor.utils

import android.os.Parcel
import android.os.Parcelable

data class ViewProperties(
    val height: Int,
    val width: Int,
    val x: Int,
    val y: Int
) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(height)
        parcel.writeInt(width)
        parcel.writeInt(x)
        parcel.writeInt(y)
    }


    companion object CREATOR : Parcelable.Creator<ViewProperties> {
        override fun createFromParcel(source: Parcel): ViewProperties {
            // Reads the ints in the order writeToParcel wrote them (height, width, x, y), so
            // changing one order without the other swaps fields.
            return ViewProperties(
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt()
            )
        }

        override fun newArray(size: Int): Array<ViewProperties?> {
            return arrayOfNulls(size)
        }
    }
}
