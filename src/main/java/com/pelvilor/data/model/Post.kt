/*
 * Holds a post as a Parcelable Video mapped from a PostFragment. It stores its stream link and
 * length as videoURL and videoDuration and exposes them through the url and duration getters. Tags
 * and show are built from nested fragments by their own mappers.
 */
package com.pelvilor.data.model

import android.os.Parcelable
import com.pelvilor.extension.resizedThumbnail
import com.pelvilor.utils.ThumbnailType
import fragment.PostFragment
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Post(
    val id: String?,
    override val thumbnailURL: String?,
    val description: String?,
    val disableAds: Boolean?,
    val imaTag: String?,
    val publishedAt: Int?,
    val shareURL: String?,
    val tags: ArrayList<Tag>?,
    override val title: String?,
    val videoURL: String?,
    val videoDuration: Int?,
    val show: Show?
): Parcelable, Video {
    /**
     * These are getters, not constructor properties, so they always match videoURL and
     * videoDuration and add nothing to the parcel.
     */
    override val url: String?
        get() = videoURL
    override val duration: Int?
        get() = videoDuration

    companion object {
        fun mapFromApolloPostFragment(postFragment: PostFragment?): Post? {
            return postFragment?.let {
                // Entries whose tag fragment or mapped Tag is null are dropped by mapNotNull, so
                // tags is never null here but may be shorter than the source; show becomes
                // whatever its mapper returns for a missing fragment.
                Post(
                    it.id,
                    it.thumbnailURL.resizedThumbnail(thumbnailType = ThumbnailType.POST),
                    it.description,
                    it.disableAds,
                    it.imaTag,
                    it.publishedAt,
                    it.shareURL,
                    ArrayList(it.tags.mapNotNull { apolloTag ->
                        Tag.mapFromApolloTagFragment(apolloTag?.fragments?.tagFragment)
                    }),
                    it.title,
                    it.url,
                    it.duration,
                    Show.mapFromApolloShowFragment(it.show?.fragments?.showFragment)
                )
            }
        }
    }
}
