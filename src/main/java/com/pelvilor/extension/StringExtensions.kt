/*
 * Offers string helpers for playback links, URL classification and digit matching, and builds
 * resized thumbnail URLs through an image proxy.
 */
package com.pelvilor.extension

import android.util.Patterns
import com.pelvilor.utils.DeviceDimensions
import com.pelvilor.utils.ThumbnailSize
import com.pelvilor.utils.ThumbnailType

fun String.getDashPlaybackLink(): String =
    replace("m3u8", "mpd")

fun String.isEmail() = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Gives the digit run with the most characters, the first on ties, or null when there are no
 * digits; "a12b345" gives "345".
 */
fun String.getLongestNumber() = "\\d+".toRegex().findAll(this).mapNotNull {
    it.value
}.maxByOrNull { it.length }

val String.isVideoURL: Boolean
    get() = contains("/watch/")

val String.isShowURL: Boolean
    get() = contains("/show/")

val String.isWireURL: Boolean
    get() = contains("/wire/")

val String.isRootDomain: Boolean
    get() = "newsportal\\.example(/{0,1}|\\s*)$".toRegex().find(this)?.value.isNullOrEmpty().not()

fun String.capitalized() = split(" ").map { it.capitalize() }.joinToString(" ")

fun String.isAPISwitchKey() = this == "therecountliveswitch" || this == "therecountqaswitch"

// If thumbnail width is not specified - screen width is used to load image and resized by proxy
fun String.resizedThumbnail(
    resizeWidth: Int? = null,
    thumbnailType: ThumbnailType? = null
): String {
    // An explicit width wins, then the size for the type, then the screen width.
    val width = resizeWidth ?: thumbnailType?.let {
        ThumbnailSize.getSize(thumbnailType)
    } ?: DeviceDimensions.width
    return if (isBlank() || width <= 0) {
        this
    } else {
        "https://newsportal.example/cdn-cgi/image/width=$width,f=auto/" + this
    }
}
