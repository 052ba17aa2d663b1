package com.pelvilor.data.model

import android.os.Parcel
import android.os.Parcelable
import fragment.TagFragment

data class Tag(
    var text: String?,
    val internalTag: Boolean?
) : Parcelable {

    /**
     * createFromParcel reads in this order: text, a presence flag, then the boolean as 0 or 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        // Presence flag followed by the value
        if (internalTag != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (internalTag) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        // When we fetch a tag from an Apollo Endpoint our model gets mapped to an Apollo-schema based model.
        // This is a convenience method to map one way from the Apollo object to a working domain model.
        fun mapFromApolloTagFragment(tagFragment: TagFragment?): Tag? {
            // Only a null fragment gives null. Either field of the result may still be null.
            return tagFragment?.let {
                Tag(tagFragment.text, tagFragment.internalTag)
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Tag> {
            override fun createFromParcel(parcel: Parcel): Tag {
                val text = parcel.readString()
                // The second int is read only when the flag is non-zero, so null, false and true
                // all survive the round trip.
                val internalTag = if (parcel.readInt() != 0) parcel.readInt() != 0 else null
                return Tag(text, internalTag)
            }

            override fun newArray(size: Int): Array<Tag?> = arrayOfNulls(size)
        }
    }
}
