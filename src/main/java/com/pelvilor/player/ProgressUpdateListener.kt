package com.pelvilor.player

/**
 * A listener notified with the current playback position.
 */
interface ProgressUpdateListener {
    /**
     * Notify listener of the current playback position.
     *
     * @param position The current position in ms.
     * @param bufferedPosition The current buffered position in ms.
     */
    fun onProgressUpdate(position: Long, bufferedPosition: Long)
}
