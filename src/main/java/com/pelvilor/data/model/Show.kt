/*
 * Holds a show's fields as a parcelable value, built either from a ShowFragment through
 * mapFromApolloShowFragment or from a Parcel through CREATOR. writeToParcel and createFromParcel
 * must handle the same fields in the same order: six strings, then a presence flag for the tag
 * list, then its count, then a presence flag before each tag's own parcel data. A null tag list
 * and null entries inside it both survive the round trip.
 */
package com.pelvilor.data.model

import android.os.Parcel
import android.os.Parcelable
import com.pelvilor.extension.resizedThumbnail
import com.pelvilor.utils.ThumbnailType
import fragment.ShowFragment

data class Show(
    val id: String?,
    val description: String?,
    val title: String?,
    val thumbnailURL: String?,
    val backgroundColor: String?,
    val backgroundTreatment: String?,
    val tags: List<Tag?>?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(description)
        parcel.writeString(title)
        parcel.writeString(thumbnailURL)
        parcel.writeString(backgroundColor)
        parcel.writeString(backgroundTreatment)
        // Presence flag, then size, then each tag with its own presence flag
        if (tags != null) {
            parcel.writeInt(1)
            parcel.writeInt(tags.size)
            for (tag in tags) {
                if (tag != null) {
                    parcel.writeInt(1)
                    // Each tag writes its own fields inline here, so createFromParcel can read
                    // them back with Tag.CREATOR at the same position.
                    tag.writeToParcel(parcel, 0)
                } else {
                    parcel.writeInt(0)
                }
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        /**
         * Returns null for a null fragment. Otherwise it copies the fields and resizes the
         * thumbnail URL for the POST thumbnail type. Each tag fragment is mapped in turn, and an
         * entry stays null when the tag or its fragment is missing.
         */
        fun mapFromApolloShowFragment(showFragment: ShowFragment?): Show? {
            return showFragment?.let {
                Show(
                    id = showFragment.id,
                    description = showFragment.description,
                    title = showFragment.title,
                    thumbnailURL = showFragment.thumbnailURL.resizedThumbnail(thumbnailType = ThumbnailType.POST),
                    backgroundColor = showFragment.backgroundColor,
                    backgroundTreatment = showFragment.backgroundTreatment,
                    tags = showFragment.tags?.map {
                        Tag.mapFromApolloTagFragment(it?.fragments?.tagFragment)
                    }
                )
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<Show> {
            override fun createFromParcel(parcel: Parcel): Show {
                val id = parcel.readString()
                val description = parcel.readString()
                val title = parcel.readString()
                val thumbnailURL = parcel.readString()
                val backgroundColor = parcel.readString()
                val backgroundTreatment = parcel.readString()
                var tags: ArrayList<Tag?>? = null
                // A zero here means the list was written as null. Otherwise the next int is the
                // count. For example, two tags with the second one null read as 1, 2, 1, the first
                // tag's data, then 0.
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val list = ArrayList<Tag?>(size)
                    repeat(size) {
                        list.add(if (parcel.readInt() != 0) Tag.CREATOR.createFromParcel(parcel) else null)
                    }
                    tags = list
                }
                return Show(id, description, title, thumbnailURL, backgroundColor, backgroundTreatment, tags)
            }

            override fun newArray(size: Int): Array<Show?> = arrayOfNulls(size)
        }
    }
}
