/*
 * Extends ExoPlayer's PlayerView with a delayed buffering spinner, a video thumbnail, fixed
 * subtitle styling, scrub handling with seek analytics, double-tap rewind and fast-forward, and
 * the UI for switching to and from Cast. Local playback reaches it through the VideoPlayerListener
 * callbacks. Cast state reaches it through castStateListener once activateCastStateListener has
 * run, and while a device is connected also through a progress listener and a remote media
 * callback that updateCastUI registers. Every player action goes through getPlayerWrapper, so
 * those actions do nothing when the player is null or is not a PlayerWrapper. isCastEnabled gates
 * every Cast path, and onDestroyView removes the listeners and detaches the player.
 */
package com.pelvilor.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.ui.TimeBar
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.pelvilor.R
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.PlayerEvent
import com.pelvilor.chromecast.CastManager
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Video
import com.pelvilor.databinding.RecountPlayerBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.extension.load
import com.pelvilor.extension.toSeconds
import com.pelvilor.utils.ApplicationStateManager
import com.pelvilor.utils.DoubleTapListener
import java.util.Locale

class RecountPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    PlayerView(context, attrs, defStyleAttr), VideoPlayerListener, TimeBar.OnScrubListener,
    DoubleTapListener.OnDoubleTapListener {

    /**
     * Binds to child views that must already exist once the PlayerView constructor has run; it is
     * created before the init block, so setupRecountPlayerView can use it.
     */
    private val viewBinding = RecountPlayerBinding.bind(this)

    //access to custom functions
    var recountPlayerControl: RecountPlaybackControls? = viewBinding.exoController

    /**
     * Assigned at the end of setupVideo; read for Cast restarts, castVideo and analytics, which
     * are sent only when it is a Post.
     */
    private var currentVideo: Video? = null

    /**
     * White text on a transparent background, with the window color taken from
     * colorDurationBackground, a drop-shadow edge with a transparent edge color, and the default
     * typeface.
     */
    private val defaultSubtitleStyle = CaptionStyleCompat(
        Color.WHITE,
        Color.TRANSPARENT,
        ContextCompat.getColor(context, R.color.colorDurationBackground),
        CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
        Color.TRANSPARENT,
        null
    )
    /**
     * Starts false and stays false until SPINNER_DELAY after setupSpinnerDelay, so
     * onVideoPlayerStartedBuffering shows no spinner before then.
     */
    private var hasSpinnerDelayFinished = false
    /**
     * When false, showBuffering does nothing; hideBuffering ignores this flag and always runs.
     */
    var shouldShowBuffering = true
    private var isSeeking = false
    /**
     * Set only when onScrubMove paused a playing player, so onScrubStop resumes only playback that
     * seeking stopped.
     */
    private var isPausedBySeeking = false
    /**
     * Holds the last positive progress reported while Cast was playing; castDidStop seeks the
     * local player there and then clears it.
     */
    private var lastCastStreamPosition: Long? = null
    private var doubleTapListener: DoubleTapListener? = null
    var isCastEnabled = true
    /**
     * Whole seconds at scrub start; onScrubStop compares it with the release position to decide
     * whether a seek event is sent.
     */
    private var startSeekingTime = 0
    private var imageLoadCallbackCalled = false

    private val castStateListener = CastStateListener { updateCastUI(it) }

    /**
     * Acts only when progress is above zero, Cast is playing and isCastEnabled is set, so updates
     * that arrive while paused or buffering leave the controls and the stored position unchanged.
     */
    private val castProgressUpdateListener = RemoteMediaClient.ProgressListener { progress, _ ->
        recountPlayerControl?.let { playbackControls ->
            if (progress > 0L && CastManager.playerState == MediaStatus.PLAYER_STATE_PLAYING && isCastEnabled) {
                playbackControls.updatePosition(progress)
                lastCastStreamPosition = progress
                currentVideo?.let { video ->
                    val currentDurInSecond = progress.toSeconds().toInt()
                    (video as? Post)?.let { post ->
                        playbackControls.reportTimeUpdateEventIfNeeded(post, currentDurInSecond)
                        playbackControls.reportPercentEventIfNeeded(post, currentDurInSecond)
                    }
                }
            }
        }
    }

    /**
     * Shows the spinner for BUFFERING and LOADING and hides it for every other state; the
     * isFinished check runs last, so it overrides the pause button set for PLAYING.
     */
    private val castRemoteMediaCallback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            if (!isCastEnabled) return
            when {
                CastManager.playerState == MediaStatus.PLAYER_STATE_BUFFERING -> showBuffering()
                CastManager.playerState == MediaStatus.PLAYER_STATE_LOADING -> showBuffering()
                else -> hideBuffering()
            }
            when {
                CastManager.playerState == MediaStatus.PLAYER_STATE_PLAYING -> recountPlayerControl?.showPauseButton()
                CastManager.playerState == MediaStatus.PLAYER_STATE_PAUSED -> recountPlayerControl?.showPlayButton()
            }
            if (CastManager.isFinished) recountPlayerControl?.showPlayButton()
        }
    }

    private fun getPlayerWrapper(): PlayerWrapper? = player as? PlayerWrapper

    /**
     * When there is no PlayerWrapper and no current video, both sides are null and the result is
     * true.
     */
    private fun isCurrentPostPlaying(): Boolean {
        return getPlayerWrapper()?.getCurrentTag() == currentVideo?.url
    }

    init {
        setupRecountPlayerView()
    }

    /**
     * removeCastListeners returns early when isCastEnabled is false, so in that case only the
     * player and the double-tap listener are released here.
     */
    fun onDestroyView() {
        removeCastListeners()
        player = null
        doubleTapListener?.removeListener()
        doubleTapListener = null
    }

    fun setupVideo(
        video: Video,
        isThumbnailVisible: Boolean,
        onThumbFinishLoad: () -> Unit = {}
    ) {
        // Whichever comes first, this timeout or the image load callback, calls onThumbFinishLoad.
        // The shared flag, cleared for each video, stops the other path from calling it a second
        // time.
        imageLoadCallbackCalled = false
        val timeoutCallback = Runnable {
            if (!imageLoadCallbackCalled) {
                imageLoadCallbackCalled = true
                onThumbFinishLoad()
            }
        }
        with(viewBinding.thumbnail) {
            postDelayed(timeoutCallback, THUMB_LOAD_TIMEOUT)
            // Example: with isCastEnabled false the thumbnail is GONE even when isThumbnailVisible
            // is true; with Cast enabled and connected it is VISIBLE whatever isThumbnailVisible
            // says.
            visibility = if (isCastEnabled && (CastManager.isConnected() || isThumbnailVisible)) {
                View.VISIBLE
            } else View.GONE
            load(video.thumbnailURL) {
                if (!imageLoadCallbackCalled) {
                    imageLoadCallbackCalled = true
                    removeCallbacks(timeoutCallback)
                    onThumbFinishLoad()
                }
            }
        }
        currentVideo = video
    }

    private fun setupRecountPlayerView() {
        setupSubtitles()
        // The controller is neither shown automatically nor visible at first; it appears only
        // through explicit calls such as toggleControllerVisibility or showController.
        controllerAutoShow = false
        with(viewBinding.exoController) {
            visibility = View.INVISIBLE
        }
        controllerShowTimeoutMs = CONTROLLER_SHOW_TIMEOUT_MS
    }

    private fun setupSubtitles() {
        subtitleView?.apply {
            setStyle(defaultSubtitleStyle)
            setApplyEmbeddedFontSizes(false)
            // Embedded cue sizes are ignored, so every subtitle is drawn at a fixed 12sp.
            setFixedTextSize(TypedValue.COMPLEX_UNIT_SP, RecountPlayerView.SUBTITLE_SIZE)
        }
    }

    fun setSubtitleVisibility(isVisible: Boolean, withAnimation: Boolean = false) {
        // 300 ms when animated, 0 ms otherwise; both go through fadeIn or fadeOut.
        val subtitleAnimationDur = if (withAnimation) 300L else 0L
        subtitleView?.let {
            if (isVisible) it.fadeIn(subtitleAnimationDur) else it.fadeOut(subtitleAnimationDur)
        }
    }

    //post delay of SPINNER_DELAY, if after it stl buffering
    fun setupSpinnerDelay() {
        hasSpinnerDelayFinished = false
        // When Cast is connected, the spinner appears only for CONNECTING or a buffering Cast
        // player; otherwise it appears only if the local player is in STATE_BUFFERING.
        postDelayed({
            hasSpinnerDelayFinished = true
            //check if cast is connected, if so, only show from castConnected
            if (CastManager.isConnected() && isCastEnabled) {
                //the video is buffering
                if (CastManager.getCastState() == CastState.CONNECTING ||
                    CastManager.playerState == MediaStatus.PLAYER_STATE_BUFFERING
                ) {
                    showBuffering()
                } //else-the video is finished or paused or just idle, will wait until is started
            } //if cast is not connected, just check if player is buffering and show
            else {
                getPlayerWrapper()?.let {
                    if (it.playbackState == Player.STATE_BUFFERING) showBuffering()
                }
            }
        }, SPINNER_DELAY)
    }

    /**
     * Marks the observer as buffering, shows the spinner at full opacity and hides the play/pause
     * button so the two do not overlap.
     */
    fun showBuffering() {
        if (shouldShowBuffering) {
            getPlayerWrapper()?.recountPlayerObserver?.setBuffering(true)
            viewBinding.buffering?.apply {
                visibility = View.VISIBLE
                alpha = 1F
            }
            //hide player control's play/pause button
            viewBinding.exoController.hidePlayPauseButton()
        }
    }

    /**
     * Reverses showBuffering by clearing the observer flag, removing the spinner and bringing back
     * the play/pause button.
     */
    fun hideBuffering() {
        getPlayerWrapper()?.recountPlayerObserver?.setBuffering(false)
        viewBinding.buffering?.visibility = View.GONE
        //show player control's play/pause button
        viewBinding.exoController.showPlayPauseButton()
    }

    /**
     * Fades in only while the player reports STATE_BUFFERING; any other state, or a missing
     * wrapper, leaves the spinner as it is.
     */
    fun showBufferingAnimation() {
        if (getPlayerWrapper()?.playbackState == Player.STATE_BUFFERING) {
            viewBinding.buffering?.fadeIn()
        }
    }

    fun hideBufferingAnimation() {
        viewBinding.buffering?.fadeOut()
    }

    /**
     * Enabled gives 3000 ms; disabled gives -1, and PlayerView treats a timeout of zero or less as
     * never auto-hiding the controller.
     */
    private fun setAutoHideControls(isEnabled: Boolean) {
        controllerShowTimeoutMs = if (isEnabled)
            CONTROLLER_SHOW_TIMEOUT_MS
        else
            CONTROLLER_HIDE_TIMEOUT_MS
    }

    /**
     * Setting the timeout again restarts the hide countdown of a visible ExoPlayer controller, so
     * the controls stay up a full 3000 ms from now.
     */
    fun restartHideControls() {
        setAutoHideControls(false)
        setAutoHideControls(true)
    }

    fun showThumbnail(animated: Boolean = true) {
        if (animated)
            viewBinding.thumbnail.fadeIn()
        else
            viewBinding.thumbnail.visibility = View.VISIBLE
    }

    /**
     * Shifts the position by PlayerWrapper.REWIND_FAST_FORWARD_DURATION_MS and uses the returned
     * position to update the label and the time bar, then shows a signed label such as "+" plus
     * the seconds and "s", which fades out 800 ms after its fade-in ends.
     */
    private fun toggleRewindForwardDuration(isForwarding: Boolean) {
        //if thumbnail is visible, don't change anything
        if (viewBinding.thumbnail.visibility == View.VISIBLE) return
        getPlayerWrapper()?.let { playerWrapper ->
            val currentPosition = if (isForwarding)
                playerWrapper.fastForward()
            else
                playerWrapper.rewind()
            recountPlayerControl?.apply {
                updatePositionLabel(currentPosition)
                setTimeBarPosition(currentPosition)
            }
            val duration =
                (if (isForwarding) "+" else "-") + PlayerWrapper.REWIND_FAST_FORWARD_DURATION_MS.toSeconds() + "s"
            viewBinding.rewindForwardDuration.apply {
                this.text = duration
                fadeIn {
                    postDelayed(
                        { fadeOut() },
                        REWIND_FAST_FORWARD_SHOW_TIMEOUT_MS
                    )
                }
            }
        }
    }

    /**
     * Before the spinner delay has elapsed, buffering is left to setupSpinnerDelay, which checks
     * the state when its delay ends.
     */
    override fun onVideoPlayerStartedBuffering() {
        if (hasSpinnerDelayFinished) {
            showBuffering()
        }
    }

    override fun onVideoPlayerFinishedBuffering() {
        hideBuffering()
    }

    /**
     * While casting with Cast enabled, the thumbnail stays up because local video is not shown.
     */
    override fun onVideoPlayerStarted() {
        //only hide thumbnail if isCastEnabled is false or cast is not connected
        if (CastManager.isConnected() && isCastEnabled) return
        viewBinding.thumbnail.visibility = View.GONE
    }

    /**
     * Example: PAUSED while Cast is connected leaves the play/pause button alone, hides the
     * spinner and keeps the controller up; PAUSED without Cast also shows the play button.
     */
    override fun onVideoPlayerPlaybackStatusChanged(playbackStatus: PlaybackStatus) {
        if (playbackStatus == PlaybackStatus.PLAYING) {
            viewBinding.thumbnail.visibility = View.GONE
            recountPlayerControl?.showPauseButton()
        } else {
            //only update the play button to false is isCastEnabled is false or cast is not connected or connecting
            if ((!CastManager.isConnectingOrConnected() || !isCastEnabled) &&
                (playbackStatus == PlaybackStatus.STOPPED ||
                        playbackStatus == PlaybackStatus.IDLE ||
                        playbackStatus == PlaybackStatus.PAUSED)
            ) {
                recountPlayerControl?.showPlayButton()

            }
        }
        if (playbackStatus == PlaybackStatus.LOADING) {
            showBuffering()
        } else {
            hideBuffering()
        }
        //don't hide controller automatically while paused
        val shouldHideAutomatically = playbackStatus != PlaybackStatus.PAUSED
        setAutoHideControls(shouldHideAutomatically)
    }

    /**
     * If the Cast player is idle, scrubbing restarts the current video on Cast at the scrub
     * position; otherwise it seeks the local wrapper.
     */
    override fun onScrubStart(timeBar: TimeBar, position: Long) {
        getPlayerWrapper()?.let { startSeekingTime = it.currentTimePosition.toSeconds().toInt() }
        setAutoHideControls(false)
        recountPlayerControl?.updatePositionLabel(position)
        setAutoHideControls(false)
        //if cast player is idle, restart in cast mode at the seek position
        if (CastManager.playerState == MediaStatus.PLAYER_STATE_IDLE && isCastEnabled) {
            currentVideo?.let { CastManager.restart(it, position) }
        } else {
            getPlayerWrapper()?.seek(position)
        }

    }

    /**
     * Seeks on every move so the picture follows the thumb; playback stays paused until
     * onScrubStop.
     */
    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        //pause while seeking
        if (getPlayerWrapper()?.isPlaying() == true) {
            getPlayerWrapper()?.pause()
            isPausedBySeeking = true
        }
        isSeeking = true
        getPlayerWrapper()?.seek(position)
        recountPlayerControl?.updatePositionLabel(position)
        setAutoHideControls(true)
    }

    /**
     * Sends OnDidSeekEvent only for a Post and only when the release second differs from
     * startSeekingTime; releasing within the starting second sends nothing.
     */
    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
        val currentPositionInSecond = position.toSeconds().toInt()
        if (startSeekingTime != currentPositionInSecond) {
            (currentVideo as? Post)?.let {
                AnalyticsHelper.sendEvent(
                    PlayerEvent.OnDidSeekEvent(
                        post = it,
                        initialTimeInSeconds = startSeekingTime,
                        finalTimeInSeconds = currentPositionInSecond
                    )
                )
            }
        }
        recountPlayerControl?.setTimeBarPosition(position)
        isSeeking = false
        // Resumes playback only if onScrubMove paused it.
        if (isPausedBySeeking) getPlayerWrapper()?.play()
        isPausedBySeeking = false
        setAutoHideControls(true)
    }

    override fun onSingleTapConfirmed() {
        recountPlayerControl?.toggleControllerVisibility()
    }

    override fun onFastForward() {
        toggleRewindForwardDuration(true)
    }

    override fun onRewind() {
        toggleRewindForwardDuration(false)
    }

    /**
     * Applies the current Cast state at once, then subscribes, so the UI matches a connection that
     * existed before this call.
     */
    fun activateCastStateListener() {
        if (isCastEnabled) {
            CastManager.getCastState()?.let { updateCastUI(it) }
            CastManager.addCastStateListener(castStateListener)
        }
    }

    /**
     * States that arrive while the app is in the background are dropped, not queued, so the UI
     * catches up only on the next state change or the next activateCastStateListener call.
     */
    private fun updateCastUI(castState: Int) {
        if (!isCastEnabled) return
        //don't make changes if app is in background
        if (ApplicationStateManager.applicationState == ApplicationStateManager.ApplicationState.STATE_BACKGROUND) return

        updateCastLabel(castState)
        recountPlayerControl?.updateCastButtonStatusAndVisibility()
        if (castState == CastState.CONNECTING) {
            showBuffering()
        } else {
            //if buffering, don't hide buffering view
            if (isCurrentPostPlaying() && getPlayerWrapper()?.playbackState != Player.STATE_BUFFERING) {
                hideBuffering()
            }
        }

        // CONNECTED moves progress tracking to the Cast listeners and stops the local timer; every
        // other state, CONNECTING included, removes those listeners and restarts the local timer.
        if (castState == CastState.CONNECTED) {
            CastManager.addCastProgressUpdateListener(castProgressUpdateListener)
            CastManager.registerCastRemoteMediaCallback(castRemoteMediaCallback)
            getPlayerWrapper()?.recountPlayerObserver?.stopProgressTimer()
            castDidConnect()
        } else {
            CastManager.removeCastProgressUpdateListener(castProgressUpdateListener)
            CastManager.unregisterCastRemoteMediaCallback(castRemoteMediaCallback)
            getPlayerWrapper()?.recountPlayerObserver?.startProgressTimer()
        }

        // Only these two states hand playback back locally; CONNECTING does not.
        if (castState == CastState.NOT_CONNECTED || castState == CastState.NO_DEVICES_AVAILABLE) {
            castDidStop()
        }
    }

    private fun updateCastLabel(castState: Int) {
        if (!isCastEnabled) return
        // Empty for any state other than CONNECTING or CONNECTED, which clears the label.
        val label = when (castState) {
            CastState.CONNECTING -> "$CONNECTING_TO ${CastManager.getConnectedDeviceName()}"
            CastState.CONNECTED -> "$PLAYING_ON ${CastManager.getConnectedDeviceName()}"
            else -> ""
        }
        recountPlayerControl?.setCastLabel(label.uppercase(Locale.getDefault()))
    }

    /**
     * Clearing the position means a later stop with no new Cast progress does not seek again.
     */
    private fun castDidStop() {
        lastCastStreamPosition?.let {
            getPlayerWrapper()?.seek(it)
        }
        lastCastStreamPosition = null
        updateControls(false)
    }

    /**
     * Pins the controls, shows the thumbnail over the local surface and passes the current video
     * to castVideo, if one is set.
     */
    private fun castDidConnect() {
        updateControls(true)
        viewBinding.thumbnail.visibility = View.VISIBLE
        currentVideo?.let { video ->
            getPlayerWrapper()?.castVideo(video)
        }
    }

    /**
     * While casting, the controller is shown, never auto-hides and has hideIsEnabled false;
     * leaving Cast restores the 3000 ms auto-hide.
     */
    private fun updateControls(isCasting: Boolean) {
        if (isCasting) {
            showController()
            setAutoHideControls(false)
            recountPlayerControl?.hideIsEnabled = false
            recountPlayerControl?.showPauseButton()
        } else {
            setAutoHideControls(true)
            recountPlayerControl?.hideIsEnabled = true
        }
    }

    /**
     * Detaches all Cast listeners, restores auto-hide and hides the controller.
     */
    fun hideCastUI() {
        removeCastListeners()
        updateControls(false)
        hideController()
    }

    /**
     * Does nothing when isCastEnabled is false.
     */
    private fun removeCastListeners() {
        if (!isCastEnabled) return
        CastManager.removeCastStateListener(castStateListener)
        CastManager.removeCastProgressUpdateListener(castProgressUpdateListener)
        CastManager.unregisterCastRemoteMediaCallback(castRemoteMediaCallback)
    }

    /**
     * CONTROLLER_HIDE_TIMEOUT_MS is -1 so that the controller does not auto-hide;
     * THUMB_LOAD_TIMEOUT is how long setupVideo waits before calling onThumbFinishLoad without the
     * image.
     */
    companion object {
        const val CONTROLLER_HIDE_TIMEOUT_MS = -1
        const val CONTROLLER_SHOW_TIMEOUT_MS = 3000
        const val REWIND_FAST_FORWARD_SHOW_TIMEOUT_MS = 800L
        const val PLAYING_ON = "PLAYING ON"
        const val CONNECTING_TO = "CONNECTING TO"
        const val SPINNER_DELAY = 3000L
        const val SUBTITLE_SIZE = 12f
        const val THUMB_LOAD_TIMEOUT = 300L

    }
}
