/*
 * Declares the nullable title, thumbnail, URL and duration that video types expose.
 */
package com.pelvilor.data.model

interface Video {
    val title: String?
    val thumbnailURL: String?
    val url: String?
    val duration: Int?
}
