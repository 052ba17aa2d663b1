/*
 * Holds three mutable flags for video playback progress.
 */
package com.pelvilor.utils

data class VideoStatus(
        var started: Boolean,
        var finished: Boolean,
        var hasWatched50pct: Boolean
)
