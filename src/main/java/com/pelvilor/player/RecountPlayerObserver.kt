/*
 * Turns ExoPlayer state callbacks into deduplicated events for a set of VideoPlayerListeners, and
 * runs a one-second progress ticker for ProgressUpdateListeners. A State object, which the caller
 * may supply, records whether content started, is buffering or is stopped, plus the last status.
 * broadcastEvent checks and flips these flags so that each start, finish and buffering edge is
 * reported once. Events and status changes are dropped unless the wrapper's videoURL equals its
 * currentTag. The ticker starts on construction, stops on any status other than PLAYING and on
 * onStop or onDestroyView, and restarts on PLAYING.
 */
package com.pelvilor.player

import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import java.util.Collections
import java.util.Timer
import java.util.TimerTask

/**
 * Passing an existing State lets a new observer continue from an earlier one's flags instead of
 * starting idle with nothing started.
 */
class RecountPlayerObserver(private val player: PlayerWrapper, state: State?) : Player.EventListener {
    companion object {
        const val PROGRESS_TIMER_INTERVAL_MS = 1000L
        const val PROGRESS_TIMER_NAME = "RECOUNT_PLAYER_PROGRESS_TIMER"
    }

    enum class PlayerEvent {
        ON_VIDEO_PLAYER_STARTED,
        ON_VIDEO_PLAYER_FINISHED,
        ON_VIDEO_PLAYER_ERROR,
        ON_VIDEO_PLAYER_STARTED_BUFFERING,
        ON_VIDEO_PLAYER_FINISHED_BUFFERING
    }

    /**
     * The fields are mutable and changed in place, so anyone holding the same State object sees
     * every update.
     */
    data class State(var contentStarted: Boolean, var buffering: Boolean, var playbackStatus: PlaybackStatus, var stopped: Boolean)

    val state: State = state ?: State(false, false, PlaybackStatus.IDLE, false)
    /**
     * Timer ticks run on a background thread, and posting through this handler delivers progress
     * on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var progressTimer: Timer? = null
    private val progressUpdateListeners: MutableList<ProgressUpdateListener> = mutableListOf()
    /**
     * A set, so a listener registered twice still receives each event once.
     */
    val playerListeners: MutableSet<VideoPlayerListener> = Collections.synchronizedSet(mutableSetOf())

    init {
        // Ticking begins at once, before any PLAYING status arrives.
        this.startProgressTimer()
    }

    private fun isCurrentVideoPlaying(): Boolean {
        // When these differ, broadcastEvent and updatePlaybackStatus return without changing state
        // or notifying anyone.
        return this.player.videoURL == this.player.currentTag
    }

    fun setContentStarted(contentStarted: Boolean) {
        this.state.contentStarted = contentStarted
    }

    fun setBuffering(buffering: Boolean) {
        this.state.buffering = buffering
    }

    fun onStop() {
        // Clearing contentStarted lets the next READY report a start again. Setting stopped stops
        // any finish from being reported until buffering clears the flag.
        this.state.buffering = false
        this.state.contentStarted = false
        this.state.stopped = true
        this.stopProgressTimer()
    }

    fun onDestroyView() {
        this.progressUpdateListeners.clear()
        this.playerListeners.clear()
        this.stopProgressTimer()
    }

    fun onDestroy() {
        // Runs both teardown paths. The second timer stop is harmless because stopProgressTimer
        // does nothing on a null timer.
        onDestroyView()
        onStop()
    }

    // Player events
    override fun onPlayerError(exception: ExoPlaybackException) {
        broadcastEvent(PlayerEvent.ON_VIDEO_PLAYER_ERROR, exception)
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // Every state other than buffering sends FINISHED_BUFFERING, and broadcastEvent drops it
        // unless buffering was flagged, so only a real end of buffering reaches listeners.
        if (playbackState == Player.STATE_BUFFERING) {
            broadcastEvent(PlayerEvent.ON_VIDEO_PLAYER_STARTED_BUFFERING)
        } else {
            broadcastEvent(PlayerEvent.ON_VIDEO_PLAYER_FINISHED_BUFFERING)
        }

        // For example, STATE_READY with playWhenReady false gives PAUSED and stops the ticker,
        // while true gives PLAYING and restarts it.
        val playbackStatus = when (playbackState) {
            Player.STATE_BUFFERING -> PlaybackStatus.LOADING
            Player.STATE_ENDED -> {
                // The finished event goes out before the status becomes STOPPED.
                broadcastEvent(PlayerEvent.ON_VIDEO_PLAYER_FINISHED)
                PlaybackStatus.STOPPED
            }
            Player.STATE_IDLE -> PlaybackStatus.IDLE
            Player.STATE_READY -> {
                broadcastEvent(PlayerEvent.ON_VIDEO_PLAYER_STARTED)
                if(playWhenReady) PlaybackStatus.PLAYING else PlaybackStatus.PAUSED
            }
            else -> PlaybackStatus.IDLE
        }

        updatePlaybackStatus(playbackStatus)
    }

    /**
     * The vararg carries the exception for error events; the other events pass nothing.
     */
    private fun broadcastEvent(playerEvent: PlayerEvent, vararg eventParameter: Any?) {
        if (!isCurrentVideoPlaying()) {
            return
        }

        when (playerEvent) {
            PlayerEvent.ON_VIDEO_PLAYER_STARTED -> {
                // Only the first READY after a reset reports a start. Later READY states after
                // seeks or pauses are swallowed until onStop or setContentStarted(false).
                if (this.state.contentStarted) {
                    return
                }
                this.state.contentStarted = true
                this.playerListeners.forEach { listener ->
                    listener.onVideoPlayerStarted()
                }
            }
            PlayerEvent.ON_VIDEO_PLAYER_FINISHED -> {
                // Needs a start first and no earlier finish. Marking stopped keeps a repeated
                // ENDED from reporting again.
                if (this.state.contentStarted && !this.state.stopped) {
                    this.playerListeners.forEach { listener ->
                        listener.onVideoPlayerFinished()
                    }
                    this.state.stopped = true
                }
            }
            PlayerEvent.ON_VIDEO_PLAYER_STARTED_BUFFERING -> {
                if (this.state.buffering) {
                    return
                }
                this.state.buffering = true
                this.playerListeners.forEach { listener ->
                    listener.onVideoPlayerStartedBuffering()
                }
                // Buffering clears stopped, so content that buffers again after ending can report
                // another finish.
                this.state.stopped = false
            }
            PlayerEvent.ON_VIDEO_PLAYER_FINISHED_BUFFERING -> {
                if (!this.state.buffering) {
                    return
                }
                this.state.buffering = false
                this.playerListeners.forEach { listener ->
                    listener.onVideoPlayerFinishedBuffering()
                }
            }
            PlayerEvent.ON_VIDEO_PLAYER_ERROR -> {
                // Marks stopped and forces STOPPED, which also halts the ticker, before listeners
                // get the error. A parameter that is not an Exception arrives as null.
                this.state.stopped = true
                updatePlaybackStatus(PlaybackStatus.STOPPED)
                this.playerListeners.forEach { listener ->
                    listener.onVideoPlayerError(eventParameter.getOrNull(0) as? Exception)
                }
            }
        }
    }

    private fun updatePlaybackStatus(status: PlaybackStatus) {
        if (!isCurrentVideoPlaying()) {
            return
        }

        when (status) {
            // startProgressTimer replaces any running timer, so repeated PLAYING statuses restart
            // the ticker instead of adding a second one.
            PlaybackStatus.PLAYING -> startProgressTimer()
            else -> stopProgressTimer()
        }

        this.state.playbackStatus = status

        this.playerListeners.forEach { listener ->
            listener.onVideoPlayerPlaybackStatusChanged(status)
        }
    }

    // Timer events

    fun startProgressTimer() {
        // Cancelling first keeps at most one ticker per observer.
        if (this.progressTimer != null) {
            this.stopProgressTimer()
        }
        // The false argument makes this a non-daemon timer thread.
        this.progressTimer = Timer(PROGRESS_TIMER_NAME, false)
        // A delay of 0 gives the first tick at once, then one every 1000 ms at a fixed rate.
        // Positions are read from the wrapper inside the posted block on the main thread.
        this.progressTimer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                mainHandler.post {
                    // A copy: a listener may remove itself (a Shows preview at its limit).
                    progressUpdateListeners.toList().forEach { listener ->
                        listener.onProgressUpdate(player.contentPosition, player.bufferedPosition)
                    }
                }
            }
        }, 0, PROGRESS_TIMER_INTERVAL_MS)
    }

    fun stopProgressTimer() {
        // Cancelling drops future ticks, but a block already posted to the handler can still run
        // once.
        this.progressTimer?.cancel()
        this.progressTimer = null
    }

    fun addProgressUpdateListener(listener: ProgressUpdateListener?) {
        // Null is ignored. The list keeps duplicates, so adding the same listener twice gives two
        // callbacks per tick.
        if (listener != null) {
            this.progressUpdateListeners.add(listener)
        }
    }

    fun removeProgressUpdateListener(listener: ProgressUpdateListener?) {
        // Removes one occurrence. A null or unknown listener leaves the list unchanged.
        this.progressUpdateListeners.remove(listener)
    }
}
