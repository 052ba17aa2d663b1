/*
 * Fetches an image ahead of display, given its URL.
 */
package com.pelvilor.utils

interface ImagePreloader {
    suspend fun load(imageURL: String)
}
