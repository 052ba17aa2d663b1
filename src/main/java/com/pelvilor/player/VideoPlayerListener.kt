/*
 * Callbacks from RecountPlayerObserver; every method has an empty default, so implementers
 * override only what they need.
 */
package com.pelvilor.player

interface VideoPlayerListener {
    fun onVideoPlayerStarted() {}
    fun onVideoPlayerFinished() {}
    fun onVideoPlayerStartedBuffering() {}
    fun onVideoPlayerFinishedBuffering() {}
    fun onVideoPlayerError(exception: Exception?) {}
    fun onVideoPlayerPlaybackStatusChanged(playbackStatus: PlaybackStatus) {}
}
