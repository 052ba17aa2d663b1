/*
 * Holds a live video as a Parcelable value that fulfils Video by overriding url, title,
 * thumbnailURL and duration directly. The companion copies each fragment field across, resizing
 * only the thumbnail.
 */
package com.pelvilor.data.model

import android.os.Parcelable
import com.pelvilor.extension.resizedThumbnail
import com.pelvilor.utils.ThumbnailType
import fragment.LiveVideoFragment
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LiveVideo(
    val id: String?,
    override val url: String?,
    override val title: String?,
    val publishedAt: Int?,
    override val thumbnailURL: String?,
    val location: String?,
    override val duration: Int?,
    val shareURL: String?
) : Parcelable, Video {
    companion object {
        fun mapFromLiveVideoFragment(liveVideoFragment: LiveVideoFragment?): LiveVideo? {
            // A null fragment yields null rather than an empty object; otherwise every field is
            // passed in constructor order, with no defaults filled in.
            return liveVideoFragment?.let {
                LiveVideo(
                    it.id,
                    it.url,
                    it.title,
                    it.publishedAt,
                    it.thumbnailURL.resizedThumbnail(thumbnailType = ThumbnailType.LIVE_VIDEO),
                    it.location,
                    it.duration,
                    it.shareURL
                )
            }
        }
    }
}
