/*
 * Provides a playback control overlay on top of the player's standard control view. It forwards
 * button taps to a weakly held delegate and drives play and pause on a PlayerWrapper or on a cast
 * session. setupPost stores the current post and resets the time bar and labels. After that,
 * onProgressUpdate sends positions through updateTimeBarPosition, which moves the bar and label
 * and fires time and percent analytics events. show and hide fade the controls container, record
 * the requested state in currentVisibility so repeated calls do nothing, and notify registered
 * visibility listeners.
 */
package com.pelvilor.player

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.pelvilor.R
import com.pelvilor.analytics.AnalyticsConstants
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.PlayerEvent
import com.pelvilor.chromecast.CastManager
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Video
import com.pelvilor.databinding.RecountPlaybackControlsBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.extension.formattedMillisecondsDuration
import com.pelvilor.extension.formattedSecondsDuration
import com.pelvilor.extension.toMilliseconds
import com.pelvilor.extension.toSeconds
import java.lang.ref.WeakReference

internal class RecountPlayerControlView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  PlayerControlView(context, attrs, defStyleAttr),
  ProgressUpdateListener,
  ConfigurationListener,
  RecountPlaybackControls {

  companion object {
    /**
     * Fade length passed to the play/pause container by showPlayPauseButton and
     * hidePlayPauseButton.
     */
    const val PLAY_PAUSE_CONTAINER_FADE_DURATION = 200L
  }

  /**
   * Bound once at construction to the child with id recount_playback_controls; the !! makes
   * construction throw if the inflated layout lacks that child.
   */
  private val viewBinding =
    RecountPlaybackControlsBinding.bind(findViewById(R.id.recount_playback_controls)!!)
  /**
   * When false, hide() does nothing, so the controls stay on screen.
   */
  override var hideIsEnabled: Boolean = true
  /**
   * A weak reference does not keep the delegate from being collected; once it is gone, every
   * button tap reaches no one.
   */
  private var weakDelegate: WeakReference<RecountPlayerControlDelegate>? = null

  fun setDelegate(delegate: RecountPlayerControlDelegate) {
    this.weakDelegate = WeakReference(delegate)
  }

  /**
   * Null whenever the attached player is not a PlayerWrapper, so play, pause and position reads
   * below are skipped or fall back to 0.
   */
  private val playerWrapper: PlayerWrapper?
    get() = player as? PlayerWrapper

  private var currentPost: Post? = null
  /**
   * Null until the first show or hide; null differs from both VISIBLE and INVISIBLE, so that first
   * call always proceeds.
   */
  private var currentVisibility: Int? = null
  private val controlsVisibilityListeners = mutableListOf<ControlsVisibilityListener>()
  var isAutomaticVisibilityChangeEnable = true
  var isPlayPauseEnable = true
  var recountTimeBar: RecountTimeBar? = null
  var currentPercentPosition: Int = 0
  /**
   * Last percent bucket sent, so one bucket is not reported twice in a row.
   */
  private var lastPercentWatchedReported: Int = 0

  private val isCurrentPostPlaying: Boolean
    get() {
      // Also true when both sides are null, for example with no PlayerWrapper and no post.
      return playerWrapper?.getCurrentTag() == currentPost?.videoURL
    }

  init {
    setupOnClickListeners()
    // The cast button is removed from layout entirely when the cast API cannot be used.
    if (!CastManager.isCastApiAvailable()) {
      viewBinding.castButton.visibility = View.GONE
    }
  }

  private fun setupOnClickListeners() {
    // Each button is disabled for a second after a tap to ignore repeated taps
    val fullscreenButton = viewBinding.fullscreenButton
    fullscreenButton.setOnClickListener {
      fullscreenButton.isEnabled = false
      fullscreenButton.postDelayed({ fullscreenButton.isEnabled = true }, 1_000L)
      weakDelegate?.get()?.onFullscreenButtonTap()
    }

    val previousButton = viewBinding.previousButton
    previousButton.setOnClickListener {
      previousButton.isEnabled = false
      previousButton.postDelayed({ previousButton.isEnabled = true }, 1_000L)
      weakDelegate?.get()?.onPreviousButtonTap()
    }

    val nextButton = viewBinding.nextButton
    nextButton.setOnClickListener {
      nextButton.isEnabled = false
      nextButton.postDelayed({ nextButton.isEnabled = true }, 1_000L)
      weakDelegate?.get()?.onNextButtonTap()
    }

    val shareButton = viewBinding.shareButton
    shareButton.setOnClickListener {
      shareButton.isEnabled = false
      shareButton.postDelayed({ shareButton.isEnabled = true }, 1_000L)
      weakDelegate?.get()?.onShareButtonTap()
    }

    val castButton = viewBinding.castButton
    castButton.setOnClickListener {
      castButton.isEnabled = false
      castButton.postDelayed({ castButton.isEnabled = true }, 1_000L)
      weakDelegate?.get()?.onCastButtonTap()
    }

    viewBinding.play.setOnClickListener {
      play()
      currentPost?.let {
        // Position is sent in whole seconds, or 0 when no PlayerWrapper is attached.
        AnalyticsHelper.sendEvent(PlayerEvent.OnDidResumeEvent(it, playerWrapper?.currentTimePosition?.toSeconds()?.toInt() ?: 0))
      }
    }

    viewBinding.pause.setOnClickListener {
      pause()
      currentPost?.let {
        AnalyticsHelper.sendEvent(PlayerEvent.OnDidPauseEvent(it, playerWrapper?.currentTimePosition?.toSeconds()?.toInt() ?: 0))
      }
    }
  }

  fun setupPost(post: Post?) {
    // The post's own duration wins; the player's duration is only used when the post has none, and
    // 0 when neither exists.
    val duration =
      post?.videoDuration ?: player?.duration?.toSeconds()?.toInt() ?: 0
    currentPost = post

    recountTimeBar?.let {
      it.setPosition(0)
      it.setDuration(duration.toMilliseconds())
      // Runs on every setupPost, but addControlsVisibilityListener ignores a time bar that is
      // already registered.
      addControlsVisibilityListener(it)
    }

    viewBinding.position.text = 0.formattedSecondsDuration()
    viewBinding.duration.text = duration.formattedSecondsDuration()

    if (post == null) {
      setPreviousButtonEnabled(false)
      setNextButtonEnabled(false)
      // INVISIBLE rather than GONE keeps the container's space in the layout.
      viewBinding.durationContainer.visibility = View.INVISIBLE
    } else {
      viewBinding.durationContainer.visibility = View.VISIBLE
    }
  }

  private fun play() {
    // An idle cast session is restarted from position 0 with the current post instead of resuming
    // local playback; in both cases the pause button is shown afterwards.
    if (CastManager.isConnected() && CastManager.playerState == com.google.android.gms.cast.MediaStatus.PLAYER_STATE_IDLE) {
      currentPost?.let {
        CastManager.restart(it, 0)
      }
    } else {
      playerWrapper?.play()
    }

    showPauseButton()
  }

  private fun pause() {
    playerWrapper?.pause()

    showPlayButton()
  }

  override fun showPlayButton() {
    viewBinding.play.visibility = View.VISIBLE
    viewBinding.pause.visibility = View.GONE
  }

  override fun showPauseButton() {
    viewBinding.pause.visibility = View.VISIBLE
    viewBinding.play.visibility = View.GONE
  }

  override fun toggleControllerVisibility() {
    if (isVisible) {
      hide()
    } else {
      show()
    }
  }

  fun showPlayPauseButton() {
    isPlayPauseEnable = true

    // The container only fades back in while previous or next is visible.
    if (viewBinding.previousButton.visibility == View.VISIBLE || viewBinding.nextButton.visibility == View.VISIBLE) {
      viewBinding.playPauseContainer.fadeIn(PLAY_PAUSE_CONTAINER_FADE_DURATION)
    }
  }

  fun hidePlayPauseButton() {
    isPlayPauseEnable = false

    viewBinding.playPauseContainer.apply {
      fadeOut(PLAY_PAUSE_CONTAINER_FADE_DURATION) {
        // Set in the fade-out's completion block, after the animation ends.
        visibility = View.INVISIBLE
      }
    }
  }

  override fun updatePositionLabel(position: Long) {
    viewBinding.position.text = position.formattedMillisecondsDuration()
  }

  override fun updatePosition(position: Long) {
    updatePositionLabel(position)

    recountTimeBar?.setPosition(position)
  }

  fun setPreviousButtonEnabled(isEnabled: Boolean) {
    viewBinding.previousButton.isEnabled = isEnabled
    // Disabled buttons are dimmed to half alpha; forceShowChildren keeps that 0.5 when it fades
    // them in.
    viewBinding.previousButton.alpha = if (isEnabled) 1f else .5f
  }

  fun setNextButtonEnabled(isEnabled: Boolean) {
    viewBinding.nextButton.isEnabled = isEnabled
    viewBinding.nextButton.alpha = if (isEnabled) 1f else .5f
  }

  override fun updateCastButtonStatusAndVisibility() {
    viewBinding.castButton.updateStatusAndVisibility()
  }

  override fun setCastLabel(text: String?) {
    viewBinding.castLabel.text = text
  }

  fun addControlsVisibilityListener(listener: ControlsVisibilityListener) {
    // Added once, however often setupPost or setupControls runs.
    if (listener !in controlsVisibilityListeners) controlsVisibilityListeners.add(listener)
  }

  fun removeControlsVisibilityListener(listener: ControlsVisibilityListener) {
    controlsVisibilityListeners.remove(listener)
  }

  fun clearControlsVisibilityListener() {
    controlsVisibilityListeners.clear()
  }

  override fun show() {
    // super.show() only runs in the fade-in completion block, and the play/pause container is
    // hidden again there if disabled. Listeners are told at once, before the fade finishes.
    if ((currentVisibility != View.VISIBLE) && isAutomaticVisibilityChangeEnable) {
      currentVisibility = View.VISIBLE
      forceShowChildren()
      viewBinding.recountPlaybackControls.fadeIn {
        super.show()
        if (!isPlayPauseEnable) {
          viewBinding.playPauseContainer.visibility = View.INVISIBLE
        }
      }
      controlsVisibilityListeners.forEach {
        it.onVisibilityChange(View.VISIBLE)
      }
    }
  }

  fun forceShowChildren() {
    currentVisibility = View.VISIBLE

    viewBinding.recountPlaybackControls.children.forEach {
      when {
        it.id == viewBinding.castButton.id -> viewBinding.castButton.updateStatusAndVisibility()
        // Disabled previous and next buttons fade only to 0.5; while the player is buffering the
        // play/pause container is left as it is.
        it.id == viewBinding.previousButton.id && !viewBinding.previousButton.isEnabled -> it.fadeIn(toAlpha = 0.5f)
        it.id == viewBinding.nextButton.id && !viewBinding.nextButton.isEnabled -> it.fadeIn(toAlpha = 0.5f)
        it.id == viewBinding.playPauseContainer.id && playerWrapper?.getPlaybackState() == Player.STATE_BUFFERING -> {}
        else -> it.fadeIn()
      }
    }
  }

  override fun hide() {
    // Skipped when hiding is turned off, the controls are already marked invisible, or automatic
    // visibility changes are off. super.hide() runs after the fade-out, while listeners are
    // notified immediately.
    if (hideIsEnabled &&
      ((currentVisibility != View.INVISIBLE) && isAutomaticVisibilityChangeEnable)
    ) {
      currentVisibility = View.INVISIBLE
      viewBinding.recountPlaybackControls.fadeOut {
        super.hide()
      }
      controlsVisibilityListeners.forEach {
        it.onVisibilityChange(View.INVISIBLE)
      }
    }
  }

  /**
   * Fades out each visible child whose id is not listed. Because it marks the controls VISIBLE, a
   * later show() does nothing. It notifies no listeners.
   */
  fun keepChildren(vararg includedChildrenId: Int) {
    currentVisibility = View.VISIBLE
    viewBinding.recountPlaybackControls.children.forEach {
      if (!includedChildrenId.contains(it.id) && it.visibility == View.VISIBLE) {
        it.fadeOut()
      }
    }
  }

  /**
   * Unlike show(), ignores isAutomaticVisibilityChangeEnable and notifies no listeners. Unlisted
   * children are set INVISIBLE after the fade-in completes.
   */
  fun showOnlyWithChildren(vararg includedChildrenId: Int) {
    currentVisibility = View.VISIBLE
    viewBinding.recountPlaybackControls.fadeIn {
      super.show()
      viewBinding.recountPlaybackControls.children.forEach {
        if (!includedChildrenId.contains(it.id)) {
          it.visibility = View.INVISIBLE
        }
      }
    }
  }

  override fun reportTimeUpdateEventIfNeeded(video: Video, currentPosition: Int) {
    // Fires on every positive multiple of the step in seconds; with a step of 10, positions 10, 20
    // and 30 would report.
    if (currentPosition > 0 && currentPosition.rem(AnalyticsConstants.ANALYTICS_TIME_UPDATED_STEP_VALUE) == 0) {
      (video as? Post)?.let {
        AnalyticsHelper.sendEvent(PlayerEvent.OnTimeUpdateEvent(it, currentPosition))
      }
    }
  }

  override fun reportPercentEventIfNeeded(video: Video, currentPosition: Int) {
    // Durations that are missing or not positive skip the percent calculation, so the division
    // below never uses 0.
    if (currentPosition > 0) {
      (video as? Post)?.let { post ->
        (post.videoDuration ?: playerWrapper?.duration?.toSeconds()?.toInt())?.takeIf { it > 0 }?.let { duration ->
          currentPercentPosition = (currentPosition * 100 / duration)
          // Integer percent is rounded down to the step. For example, 45 s of 120 s gives 4500 /
          // 120 = 37; with a step of 25 that becomes 37 − 12 = 25.
          val newPercentWatched =
            (currentPercentPosition - currentPercentPosition.rem(AnalyticsConstants.ANALYTICS_PERCENT_WATCHED_STEP_VALUE))
          // Only a positive bucket that differs from the last one sent and does not exceed 100 is
          // reported.
          if (newPercentWatched > 0 && newPercentWatched != lastPercentWatchedReported && newPercentWatched <= 100) {
            lastPercentWatchedReported = newPercentWatched
            AnalyticsHelper.sendEvent(
              PlayerEvent.OnPercentWatchedUpdateEvent(
                post,
                newPercentWatched
              )
            )
          }
        }
      }
    }
  }

  override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
    // Ignores progress from a different item than the current post, and ignores position 0.
    if (isCurrentPostPlaying && position > 0) {
      updateTimeBarPosition(position)
    }
  }

  override fun onOrientationChange(orientation: Int) {
    // Any orientation other than portrait or landscape leaves the icon unchanged.
    when (orientation) {
      Configuration.ORIENTATION_PORTRAIT -> {
        viewBinding.fullscreenButton.setImageResource(R.drawable.ic_fullscreen)
      }
      Configuration.ORIENTATION_LANDSCAPE -> {
        viewBinding.fullscreenButton.setImageResource(R.drawable.ic_minimize)
      }
    }
  }

  /**
   * Moves the bar only. updatePosition also updates the label, and only updateTimeBarPosition
   * sends analytics.
   */
  override fun setTimeBarPosition(newPosition: Long) {
    recountTimeBar?.setPosition(newPosition)
  }

  /**
   * Shared by progress updates and resetTimeBar. Position is converted to whole seconds before the
   * analytics checks, and nothing is sent without a current post.
   */
  private fun updateTimeBarPosition(position: Long) {
    recountTimeBar?.setPosition(position)
    updatePositionLabel(position)

    currentPost?.let {
      val currentPosition: Int = position.toSeconds().toInt()
      reportTimeUpdateEventIfNeeded(it, currentPosition)
      reportPercentEventIfNeeded(it, currentPosition)
    }
  }

  fun resetTimeBar() {
    // Position 0 resets the bar and label; both report methods skip it because they require a
    // position above 0.
    updateTimeBarPosition(0)
  }
}
