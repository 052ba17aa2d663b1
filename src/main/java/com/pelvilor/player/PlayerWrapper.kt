/*
 * Wraps an ExoPlayer for one video URL and sends play, pause and seek either to it or to
 * CastManager, depending on whether a cast session is connected and casting is enabled here. Calls
 * it does not override are delegated to the player from RecountPlayer.getInstance. loadVideo
 * builds an HLS source tagged with its URL and uses that tag to decide whether to prepare again. A
 * RecountPlayerObserver is added as a listener at construction, and it and any pending doOnState
 * listeners are detached through onDestroyView or onDestroy.
 */
package com.pelvilor.player

import android.content.Context
import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlayerMessage
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util
import com.pelvilor.chromecast.CastManager
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Video
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * When isCastEnabled is false, every cast branch below is skipped and only the local player is
 * driven.
 */
class PlayerWrapper(
        context: Context,
        val videoURL: String,
        recountPlayerObserverState: RecountPlayerObserver.State? = null,
        val isCastEnabled: Boolean = true
) : ExoPlayer by RecountPlayer.getInstance(context) {

    companion object {

        const val REWIND_FAST_FORWARD_DURATION_MS = 10_000L

        const val USER_AGENT_NAME = "PelviLorPlayer-v2.1.4"
    }

    /**
     * Held weakly so the wrapper does not keep a detached view alive; bindPlayerView and
     * removePlayerViewBind are its only writers.
     */
    private var playerViewRef: WeakReference<PlayerView>? = null

    /** doOnState's listeners still waiting on the shared player. */
    private val stateListeners = mutableListOf<Player.EventListener>()

    /**
     * Built with the optional saved state, and added as a listener in init.
     */
    val recountPlayerObserver = RecountPlayerObserver(this, recountPlayerObserverState)

    private val dataSourceFactory = context.applicationContext
            .run { buildDataSourceFactory(this) }

    init {
        addListener(recountPlayerObserver)
        playerView?.player = this
    }

    private val playerView
        get() = playerViewRef?.get()


    /**
     * While casting, this is the cast stream position, so fastForward and rewind step from where
     * the cast device is rather than the idle local player.
     */
    val currentTimePosition: Long
        get() = when {
            isCastEnabled && CastManager.isConnected() -> CastManager.streamPosition
            else -> currentPosition
        }


    /**
     * The tag is the URL string, which loadVideo later compares against currentTag.
     */
    private fun buildMediaSource(videoUrl: String): MediaSource =
            HlsMediaSource.Factory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(CustomLoadErrorHandlingPolicy())
                    .setTag(videoUrl)
                    .createMediaSource(Uri.parse(videoUrl))


    private fun buildDataSourceFactory(context: Context): DefaultDataSourceFactory {
        val userAgent = Util.getUserAgent(context, USER_AGENT_NAME)
        return DefaultDataSourceFactory(context, userAgent)
    }


    /**
     *  Central way to switch target view player.
     */
    fun bindPlayerView(playerView: PlayerView) {
        // Moves the player off the previous view, if any, onto the new one before the reference is
        // replaced.
        PlayerView.switchTargetView(this, this.playerView, playerView)
        this.playerViewRef = WeakReference<PlayerView>(playerView)
    }


    fun removePlayerViewBind() {
        PlayerView.switchTargetView(this, playerView, null)
        playerViewRef = null
    }


    /**
     * Example: reloading the same URL while READY skips prepare, so play() continues from the
     * current position.
     */
    fun loadVideo(newVideoURL: String = videoURL, mediaSource: MediaSource? = null) {
        // Only the tag set in buildMediaSource is compared, so reloading the same URL skips
        // prepare and resumes where it was, unless the player is idle (stopped or failed); a
        // different URL resets position and state.
        val keepPreviousPlayerState = currentTag == newVideoURL && playbackState != Player.STATE_IDLE
        if (!keepPreviousPlayerState) {
            val source = mediaSource ?: buildMediaSource(newVideoURL)
            // Both flags are always true here, since this branch runs only when the state is not
            // kept.
            prepare(source, !keepPreviousPlayerState, !keepPreviousPlayerState)
        }
        play()
    }


    /**
     * When casting, the video is sent to the cast device from 0 and is also loaded locally, where
     * play() then goes to CastManager.
     */
    fun loadVideo(video: Video) {
        if (CastManager.isConnected() && isCastEnabled) {
            castVideo(video, 0)
        }
        video.url?.let { loadVideo(it) }
    }

    /**
     * Runs block at once, synchronously, if the current state already matches.
     */
    fun doOnState(states: IntArray, block: PlayerWrapper.() -> Unit) {
        if (playbackState in states) {
            block()
        } else {
            // One-shot listener, removed before block runs, so block fires at most once; if no
            // listed state is reached it stays registered until onDestroyView.
            addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    super.onPlayerStateChanged(playWhenReady, playbackState)
                    if (playbackState in states) {
                        removeListener(this)
                        stateListeners.remove(this)
                        block()
                    }
                }
            }.also { stateListeners.add(it) })
        }
    }

    fun addPlayerListener(playerListener: VideoPlayerListener) {
        recountPlayerObserver.playerListeners.add(playerListener)
    }

    fun removePlayerListener(playerListener: VideoPlayerListener) {
        recountPlayerObserver.playerListeners.remove(playerListener)
    }


    fun mute() {
        audioComponent?.volume = 0f
    }

    fun unMute() {
        audioComponent?.volume = 1f
    }

    override fun play() {
        when {
            CastManager.isConnected() && isCastEnabled -> CastManager.play()
            else -> playWhenReady = true
        }
    }

    /**
     * seek and play each pick the cast or local path, so replay restarts wherever playback is
     * happening.
     */
    fun replay() {
        seek(0)
        play()
    }

    fun playWhenReady(postCasting: Post?) {
        when {
            CastManager.isConnected() && isCastEnabled -> {
                CastManager.doOnPlayerState(intArrayOf(Player.STATE_ENDED, Player.STATE_BUFFERING),
                        postCasting) {
                    CastManager.play()
                }
            }
            else -> doOnState(intArrayOf(Player.STATE_READY)) {
                // play() runs only if playWhenReady is already set by the time READY is reached.
                if (playWhenReady) play()
            }
        }
    }

    override fun pause() {
        when {
            CastManager.isConnected() && isCastEnabled -> CastManager.pause()
            else -> playWhenReady = false
        }
    }

    /**
     * Pauses first, then seeks to 0; onStop on the observer runs once READY, at once if already
     * there.
     */
    fun stopPlayback() {
        pause()
        doOnState(intArrayOf(Player.STATE_READY)) {
            recountPlayerObserver.onStop()
        }
        seek(0)
    }

    /**
     * Example: duration 60_000, position 55_000 gives min(60_000, 65_000) = 60_000, so it stops at
     * the end.
     */
    fun fastForward(): Long =
            this.duration.coerceAtMost(this.currentTimePosition + REWIND_FAST_FORWARD_DURATION_MS)
                    .also {
                        seek(it)
                    }

    /**
     * Example: position 4_000 gives max(0, -6_000) = 0.
     */
    fun rewind(): Long =
            0L.coerceAtLeast(this.currentTimePosition - REWIND_FAST_FORWARD_DURATION_MS)
                    .also { seek(it) }

    fun seek(positionMs: Long) {
        when {
            CastManager.isConnected() && isCastEnabled -> CastManager.seekTo(positionMs)
            else -> seekTo(positionMs)
        }
    }

    fun seekWhenReady(positionMs: Long, postCasting: Post?, block: (() -> Unit)? = null) {
        when {
            CastManager.isConnected() && isCastEnabled -> CastManager.seekWhenReady(
                    positionMs, postCasting, block)
            else -> doOnState(intArrayOf(Player.STATE_READY, Player.STATE_BUFFERING)) {
                seek(positionMs)
            }
        }
    }

    /**
     * Calls seekTo directly, so it moves only the local player even while casting.
     */
    fun seekToEnd() {
        seekTo(duration)
    }

    /**
     * Detaches this wrapper's listeners from the player without stopping it.
     */
    fun onDestroyView() {
        recountPlayerObserver.onDestroyView()
        removeListener(recountPlayerObserver)
        stateListeners.forEach { removeListener(it) }
        stateListeners.clear()
    }

    /**
     * Runs onDestroyView first, then stops the player, then lets the observer clean up.
     */
    fun onDestroy() {
        onDestroyView()
        stop()
        recountPlayerObserver.onDestroy()
    }

    /**
     * Sets playWhenReady false so the local player does not keep playing beside the cast; the
     * default position is the local one.
     */
    fun castVideo(video: Video, position: Long = currentPosition) {
        if (isCastEnabled) {
            playWhenReady = false
            CastManager.castVideo(video, position)
        }
    }

    /**
     * Retries HTTP failures every 3000 ms; other exceptions keep the parent policy's delay.
     */
    private class CustomLoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy() {

        companion object {
            const val RETRY_DELAY = 3000L
        }

        override fun getRetryDelayMsFor(
                dataType: Int,
                loadDurationMs: Long,
                exception: IOException,
                errorCount: Int
        ): Long =
                when (exception) {
                    is HttpDataSource.HttpDataSourceException -> RETRY_DELAY
                    else -> super.getRetryDelayMsFor(dataType, loadDurationMs, exception, errorCount)
                }

        /**
         * Int.MAX_VALUE as the minimum retry count keeps loads retrying instead of failing after a
         * few attempts.
         */
        override fun getMinimumLoadableRetryCount(dataType: Int): Int = Int.MAX_VALUE
    }
}
