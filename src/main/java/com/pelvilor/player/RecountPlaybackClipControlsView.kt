/*
 * Holds the overlay controls for clip playback: it inflates its layout, sends button taps to a
 * ClipControlListener and shows player state (play/pause, buffering, position) that arrives
 * through listener callbacks. One posted Runnable hides the overlay after INACTIVE_DELAY of
 * inactivity. Button taps and the end of a scrub restart that timer. The start of a scrub and the
 * title fade turn hideIsEnabled off so that hide() does nothing. Call setupVideo before positions
 * arrive, because the remaining-time label reads the stored video's duration. prepareOpenAnimation
 * and then startOpenAnimation slide the title and bottom controls in from outside the container.
 */
package com.pelvilor.player

import android.content.Context
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.TOP
import com.google.android.exoplayer2.ui.TimeBar
import com.pelvilor.data.model.Video
import com.pelvilor.databinding.RecountPlaybackClipControlsBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.extension.formattedMillisecondsDuration
import com.pelvilor.extension.toMilliseconds

/**
 * Illustrates the controls for the clip video playback.
 */
class RecountPlaybackClipControlsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    ProgressUpdateListener,
    RecountPlaybackControls,
    VideoPlayerListener,
    TimeBar.OnScrubListener {
    companion object {
        /**
         * Delay before startDelayedHide hides the overlay.
         */
        const val INACTIVE_DELAY = 5000L // 5 seconds in millis
        /**
         * Shared by the constraint transition and both fades in startOpenAnimation, so they finish
         * together.
         */
        const val OPEN_ANIMATION_DURATION = 150L
    }

    private val viewBinding: RecountPlaybackClipControlsBinding

    /**
     * Read by show() so the play/pause container is not faded in while the buffering indicator is
     * up.
     */
    private var isBuffering = false
    /**
     * Set only inside the lambdas passed to fadeIn and fadeOut, not at the moment show() or hide()
     * is called.
     */
    private var isVisible = true
    /**
     * One instance is kept so removeCallbacks can cancel the exact Runnable that was posted.
     */
    private val inactiveDelayedHide = Runnable {
        hide()
    }

    /**
     * While false, hide() does nothing, including when the posted Runnable fires.
     */
    override var hideIsEnabled = true
    var controlListener: ClipControlListener? = null

    var title: String = ""
        set(value) {
            field = value
            viewBinding.clipTitle.text = title
        }

    private var currentVideo: Video? = null

    init {
        // Inflated with this view as parent and attachToRoot true, so the layout becomes this
        // ConstraintLayout's content.
        viewBinding = RecountPlaybackClipControlsBinding.inflate(LayoutInflater.from(context), this, true)
        setupClicks()
        // Starts the timer at construction, so the controls hide even if the user never interacts.
        startDelayedHide()

        // The view registers itself so a scrub suspends auto-hide until the drag ends.
        viewBinding.recountTimeBar.addListener(this)
    }

    var isCCSelected: Boolean
        get() = viewBinding.ccButton.isSelected
        set(value) {
            viewBinding.ccButton.isSelected = value
        }

    /**
     * Each button is disabled for 1000 ms after a tap and re-enabled by a Runnable posted on that
     * button, which ignores repeat taps in that window. Each tap also restarts the hide timer
     * before the listener is told.
     */
    private fun setupClicks() {
        viewBinding.playButton.setOnClickListener { view ->
            viewBinding.playButton.let {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 1000)
            }
            startDelayedHide()
            controlListener?.onPlayClicked()
        }
        viewBinding.pauseButton.setOnClickListener { view ->
            viewBinding.pauseButton.let {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 1000)
            }
            startDelayedHide()
            controlListener?.onPauseClicked()
        }
        viewBinding.shareButton.setOnClickListener { view ->
            viewBinding.shareButton.let {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 1000)
            }
            startDelayedHide()
            controlListener?.onShareClicked()
        }
        viewBinding.fullscreenButton.setOnClickListener { view ->
            viewBinding.fullscreenButton.let {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 1000)
            }
            startDelayedHide()
            controlListener?.onFullScreenClicked()
        }
        viewBinding.ccButton.setOnClickListener { view ->
            viewBinding.ccButton.let {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 1000)
            }
            startDelayedHide()
            controlListener?.onCCClicked()
        }
    }

    override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
        // bufferedPosition is not used; only the playhead moves the bar and label.
        updatePosition(position)
    }

    override fun setCastLabel(label: String?) {
        // No op
    }

    override fun updatePosition(position: Long) {
        setTimeBarPosition(position)
        updatePositionLabel(position)
    }

    override fun showPauseButton() {
        viewBinding.playPauseContainer.visibility = View.VISIBLE
        viewBinding.pauseButton.visibility = View.VISIBLE
        viewBinding.playButton.visibility = View.GONE
    }

    override fun showPlayButton() {
        viewBinding.playPauseContainer.visibility = View.VISIBLE
        viewBinding.pauseButton.visibility = View.GONE
        viewBinding.playButton.visibility = View.VISIBLE
    }

    override fun updatePositionLabel(newPosition: Long) {
        // Shows remaining time, not elapsed time: a 60000 ms duration at position 15000 displays
        // 45000 ms formatted. The label stays unchanged if there is no video or it has no
        // duration.
        currentVideo?.duration?.toMilliseconds()?.let { duration ->
            viewBinding.timePosition.text = (duration - newPosition).formattedMillisecondsDuration()
        }
    }

    override fun updateCastButtonStatusAndVisibility() {
        // No Op
    }

    override fun setTimeBarPosition(newPosition: Long) {
        viewBinding.recountTimeBar.setPosition(newPosition)
    }

    /**
     * Because hide() is gated by hideIsEnabled, a toggle during a scrub or the open fade leaves
     * the overlay shown.
     */
    override fun toggleControllerVisibility() {
        if (isVisible) {
            hide()
        } else if (!isVisible) {
            show()
        }
    }

    override fun onVideoPlayerStartedBuffering() {
        updateBufferingState(true)
        // Play/pause is hidden while the buffering indicator shows; onVideoPlayerFinishedBuffering
        // restores it.
        viewBinding.playPauseContainer.fadeOut()
    }

    override fun onVideoPlayerFinishedBuffering() {
        updateBufferingState(false)
        viewBinding.playPauseContainer.fadeIn()
    }

    override fun onVideoPlayerPlaybackStatusChanged(playbackStatus: PlaybackStatus) {
        when (playbackStatus) {
            PlaybackStatus.PLAYING -> showPauseButton()
            PlaybackStatus.PAUSED -> showPlayButton()
            // STOPPED is handled like the end of playback; other statuses leave the controls
            // unchanged.
            PlaybackStatus.STOPPED -> onVideoPlayerFinished()
            else -> {
                // Ignore
            }
        }
    }

    override fun onVideoPlayerFinished() {
        // Jumps the bar to its own duration, so the remaining-time label reaches 0 when that
        // matches the video's duration.
        seekToEnd()
    }

    // Scrub listener

    override fun onScrubStart(timeBar: TimeBar, position: Long) {
        // Auto-hide is suspended for the whole drag, so the overlay cannot vanish under the user's
        // finger.
        hideIsEnabled = false
        removeCallbacks(inactiveDelayedHide)
    }

    override fun onScrubMove(timeBar: TimeBar, position: Long) {
        // No op
    }

    override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
        // Runs whether or not the scrub was canceled, and restarts the full inactivity delay.
        hideIsEnabled = true
        startDelayedHide()
    }

    // Other actions for hiding or showing the view

    fun show() {
        // The timer restarts only when the overlay was hidden. The play/pause fade below runs on
        // every call unless buffering.
        if (!isVisible) {
            startDelayedHide()
            viewBinding.container.fadeIn {
                isVisible = true
            }
        }
        if (!isBuffering) {
            viewBinding.playPauseContainer.fadeIn()
        }
    }

    fun hide() {
        if (isVisible && hideIsEnabled) {
            // Cancels any pending hide so the Runnable does not fire again after a manual hide.
            removeCallbacks(inactiveDelayedHide)
            viewBinding.container.fadeOut {
                isVisible = false
            }
        }

    }

    fun startDelayedHide() {
        // Removing first keeps at most one pending hide, so repeated calls push the deadline to
        // INACTIVE_DELAY after the latest call.
        removeCallbacks(inactiveDelayedHide)
        postDelayed(inactiveDelayedHide, INACTIVE_DELAY)
    }

    private fun seekToEnd() {
        // Uses the bar's duration, which setupVideo set from the video.
        updatePosition(viewBinding.recountTimeBar.duration)
    }

    private fun updateBufferingState(isBufferingState: Boolean) {
        isBuffering = isBufferingState
        // The binding exposes this view as nullable, so the visibility update is skipped when it
        // is absent.
        viewBinding.buffering?.let {
            it.visibility = if (isBuffering) View.VISIBLE else GONE
        }
    }

    override fun reportPercentEventIfNeeded(video: Video, currentPosition: Int) {
        // No op
    }

    override fun reportTimeUpdateEventIfNeeded(video: Video, currentPosition: Int) {
        // No op
    }

    fun addScrubListener(scrubListener: TimeBar.OnScrubListener) {
        // Extra listeners are added alongside this view, which stays registered from init.
        viewBinding.recountTimeBar.addListener(scrubListener)
    }

    fun setupVideo(video: Video) {
        with (viewBinding.recountTimeBar) {
            // Resets the bar for a new clip. A video with no duration gives a bar length of 0.
            setPosition(0)
            setDuration(video.duration?.toMilliseconds() ?: 0)
        }
        currentVideo = video
    }

    /**
     * Pins the title's bottom to the parent's top and the controls' top to the parent's bottom, so
     * both sit just outside the container at alpha 0. This must run before startOpenAnimation,
     * which animates from this state.
     */
    fun prepareOpenAnimation() {
        with (ConstraintSet()) {
            val parentView = viewBinding.container
            val titleId = viewBinding.clipTitle.id
            val bottomControlsId = viewBinding.controlsContainer.id

            clone(parentView)
            connect(titleId, BOTTOM, PARENT_ID, TOP)
            connect(bottomControlsId, TOP, PARENT_ID, BOTTOM)

            clear(titleId, TOP)
            clear(bottomControlsId, BOTTOM)

            applyTo(parentView)

            viewBinding.clipTitle.alpha = 0f
            viewBinding.controlsContainer.alpha = 0f
        }
    }

    fun startOpenAnimation() {
        val parentView = viewBinding.container
        val titleId = viewBinding.clipTitle.id
        val bottomControlsId = viewBinding.controlsContainer.id

        // Reverses the constraints from prepareOpenAnimation so both views slide back inside the
        // container's edges.
        with (ConstraintSet()) {
            clone(parentView)
            connect(titleId, TOP, PARENT_ID, TOP)
            connect(bottomControlsId, BOTTOM, PARENT_ID, BOTTOM)

            clear(titleId, BOTTOM)
            clear(bottomControlsId, TOP)

            val autoTransition = AutoTransition().apply {
                interpolator = AccelerateDecelerateInterpolator()
                duration = OPEN_ANIMATION_DURATION
            }

            // beginDelayedTransition must run before applyTo; otherwise the constraint change
            // jumps instead of animating.
            TransitionManager.beginDelayedTransition(parentView, autoTransition)
            applyTo(parentView)

            // Auto-hide is turned off while the title fades in and restarted from zero when the
            // fade ends.
            viewBinding.clipTitle.fadeIn(
                OPEN_ANIMATION_DURATION,
                startAction = {
                    hideIsEnabled = false
                    removeCallbacks(inactiveDelayedHide)
                },
                endAction = {
                    hideIsEnabled = true
                    startDelayedHide()
                }
            )
            viewBinding.controlsContainer.fadeIn(OPEN_ANIMATION_DURATION)
        }
    }
}
