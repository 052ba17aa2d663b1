/*
 * Plays one live video clip in a full-size player. When it opens, the player slides from the spot
 * and width of a smaller player view passed in the arguments. It closes by popping the activity's
 * back stack on back press, on a fullscreen click or on a long downward drag. onCreate stores the
 * LiveVideo in the view model, onCreateView parks the hidden player at its starting spot, and
 * onViewCreated builds a PlayerWrapper whose listeners are this fragment, the player view and the
 * controls. A rotation detaches and reattaches the fragment to rebuild its view, and
 * isChangingOrientation and lastPlaybackStatus carry the paused or finished state across that
 * rebuild. Player callbacks update the video status object held by MainActivity and send start, 50
 * percent and finish analytics events once per play.
 */
package com.pelvilor.ui.clipdetails

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.exoplayer2.Player
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.LiveVideoEvent
import com.pelvilor.data.model.LiveVideo
import com.pelvilor.databinding.FragmentClipDetailsBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.getHeightToAspectRatio
import com.pelvilor.extension.setListener
import com.pelvilor.extension.setNavigationBarColor
import com.pelvilor.extension.setStatusBarColor
import com.pelvilor.extension.shareLiveVideo
import com.pelvilor.extension.toMilliseconds
import com.pelvilor.player.ClipControlListener
import com.pelvilor.player.PlaybackStatus
import com.pelvilor.player.PlayerWrapper
import com.pelvilor.player.ProgressUpdateListener
import com.pelvilor.player.RecountPlayer
import com.pelvilor.player.VideoPlayerListener
import com.pelvilor.ui.MainActivity
import com.pelvilor.utils.DragEventListener
import com.pelvilor.utils.FocusableFragment
import com.pelvilor.utils.OrientationHelper
import com.pelvilor.utils.SensorStateChangeAction
import com.pelvilor.utils.SimpleDragTouchListener
import com.pelvilor.utils.ViewProperties
import eightbitlab.com.blurview.RenderScriptBlur
import kotlin.math.abs

class ClipDetailsFragment : Fragment(),
    ClipControlListener,
    VideoPlayerListener,
    FocusableFragment,
    DragEventListener,
    ProgressUpdateListener {

    private lateinit var viewModel: ClipDetailsViewModel
    private lateinit var viewBinding: FragmentClipDetailsBinding
    private var playerViewProperties: ViewProperties? = null
    private var playerWrapper: PlayerWrapper? = null
    /**
     * Set true by a landscape configuration and false by a portrait one; it decides the gesture
     * setup, the buffering indicator and whether dragging is allowed.
     */
    private var isFullscreen = false
    /**
     * Set in onConfigurationChanged before the view is rebuilt, so the onPause that follows keeps
     * the playback status instead of pausing; the onResume after the rebuild clears it.
     */
    private var isChangingOrientation = false
    /**
     * True from animateToStartPosition until the opening animation's second listener block runs;
     * while it is set, back presses in portrait are ignored.
     */
    private var isOpening = false
    /**
     * Written only by an onPause during a rotation, then read by setupPlayerWrapper on the rebuilt
     * view to pause again or seek to the end.
     */
    private var lastPlaybackStatus: PlaybackStatus? = null
    /**
     * Set by drag and fling callbacks; snapContent reads it and then clears it.
     */
    private var lastDragDirection: DragDirection? = null
    /**
     * Blocks canDrag while the snap-back animation runs and after a drag has started closing the
     * fragment.
     */
    private var isSnapping = false
    private var orientationHelper: OrientationHelper? = null
    /**
     * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first real orientation
     * reported always passes the equality check in onConfigurationChanged.
     */
    private var currentConfigurationOrientation = 0

    private val mainActivity: MainActivity?
        get() = activity as? MainActivity

    private val liveVideo: LiveVideo?
        get() = viewModel.liveVideo

    /**
     * Enabled from construction; onViewCreated registers it and onDestroy removes it.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onBackButtonPressed()
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model belongs to the fragment instance and so outlives the detach and attach
        // done by restartView.
        viewModel = ViewModelProviders.of(this).get(ClipDetailsViewModel::class.java)
        readArgs()
        setupOrientationEventListener()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = FragmentClipDetailsBinding.inflate(inflater, container, false)
        // startScaleVideoPlayerAnimation removes ARG_PLAYER_PROPERTIES. A view rebuilt after the
        // opening animation therefore gets null properties, and animateToStartPosition does
        // nothing.
        arguments?.let {
            playerViewProperties = it.getParcelable(ARG_PLAYER_PROPERTIES)
            animateToStartPosition()
        }
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.onBackPressedDispatcher?.addCallback(onBackPressedCallback)
        setupPlayerWrapper()
        setupControls()
        // Must run after setupPlayerWrapper, because it reads the playback state of the new
        // wrapper.
        setupInitialPlayStatus()
        setupGestureDetector()
    }

    override fun onDestroy() {
        playerWrapper?.let {
            // Removes the listeners added in setupPlayerWrapper.
            it.removePlayerListener(viewBinding.recountPlayer)
            it.removePlayerListener(this)
            it.removePlayerListener(viewBinding.recountControls)
            it.recountPlayerObserver.removeProgressUpdateListener(viewBinding.recountControls)
            it.recountPlayerObserver.removeProgressUpdateListener(this)
        }
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onResume() {
        super.onResume()
        // The first resume after a rotation rebuild starts with the controls hidden.
        if (isChangingOrientation) viewBinding.recountControls.hide()
        // Gives orientation back to the user's rotation setting only in portrait, outside a
        // rotation, and when system auto-rotate is on.
        if (!isChangingOrientation && isRotationSettingsEnabled() && !isFullscreen) {
            activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
        }
        isChangingOrientation = false
        // Rebuilds the wrapper if none exists and rebinds the player view if it has lost its
        // player.
        if (playerWrapper == null) setupPlayerWrapper()
        if (viewBinding.recountPlayer.player == null) viewBinding.recountPlayer.setPlayer(playerWrapper)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onPause() {
        super.onPause()
        // Cleared on every pause, so a status saved during an earlier rotation never applies after
        // a plain pause.
        lastPlaybackStatus = null

        if (!isChangingOrientation) {
            playerWrapper?.pause()
        } else {
            // Saved here because the view rebuild from restartView follows; setupPlayerWrapper
            // restores it.
            lastPlaybackStatus = playerWrapper?.recountPlayerObserver?.state?.playbackStatus
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Configuration changes that keep the same orientation are ignored.
        if (currentConfigurationOrientation == newConfig.orientation) return
        isChangingOrientation = true
        currentConfigurationOrientation = newConfig.orientation

        // commit() is asynchronous, so the rebuilt view is created after the when block below has
        // set isFullscreen, and the new setup reads the new value.
        restartView()

        @SuppressLint("SourceLockedOrientationActivity")
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> onChangeToLandscape()
            Configuration.ORIENTATION_PORTRAIT -> onChangeToPortrait()
        }
    }

    // region UI

    private fun restartView() {
        // Detaching and attaching destroys and recreates the view hierarchy, but the fragment
        // instance and all its fields stay.
        parentFragmentManager.beginTransaction().run {
            detach(this@ClipDetailsFragment)
            attach(this@ClipDetailsFragment)
            commit()
        }
    }

    private fun onChangeToLandscape() {
        isFullscreen = true
        mainActivity?.setLandscapeUIFlags()
    }

    private fun onChangeToPortrait() {
        isFullscreen = false
        mainActivity?.setPortraitUIFlags()
        setupUIColors()
    }

    /**
     * In the helper's callback, auto-rotate on lets the user's setting drive orientation.
     * Otherwise the sensor is restarted after 100 ms: any orientation other than portrait restarts
     * it with WATCH_FOR_LANDSCAPE_CHANGES, and portrait restarts it with
     * WATCH_FOR_PORTRAIT_CHANGES.
     */
    private fun setupOrientationEventListener() {
        context?.let {
            orientationHelper = OrientationHelper(it) {
                if (isRotationSettingsEnabled()) {
                    @SuppressLint("SourceLockedOrientationActivity")
                    activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
                } else {
                    view?.postDelayed({orientationHelper?.run {
                        startSensor(if (currentConfigurationOrientation != Configuration.ORIENTATION_PORTRAIT)  SensorStateChangeAction.WATCH_FOR_LANDSCAPE_CHANGES else SensorStateChangeAction.WATCH_FOR_PORTRAIT_CHANGES)
                    }}, ORIENTATION_HELPER_RESTART_SENSOR_DELAY)
                }
            }
        }
    }

    /**
     * ACCELEROMETER_ROTATION equal to 1 means auto-rotate is on. A missing setting reads as the
     * default 0, and a missing activity also gives false.
     */
    private fun isRotationSettingsEnabled(): Boolean {
        activity?.contentResolver?.let {
            return (Settings.System.getInt(
                it,
                Settings.System.ACCELEROMETER_ROTATION,
                0
            ) == 1)
        }
        return false
    }

    // endregion

    // region Read intent data

    private fun readArgs() {
        viewModel.liveVideo = arguments?.getParcelable(ARG_LIVE_VIDEO)
    }

    // endregion

    // region Video
    private fun isSubtitleEnabled() = mainActivity?.let {
        // False when there is no MainActivity or no fullscreen options object.
        return@let it.currentWireVideoFullScreenOptions()?.isSubtitleEnabled == true
    } ?: run { false }

    private fun setSubtitleEnabled(value: Boolean) {
        mainActivity?.let {
            // Does nothing when there is no MainActivity or no options, so isSubtitleEnabled keeps
            // returning false.
            it.currentWireVideoFullScreenOptions()?.isSubtitleEnabled = value
        }
    }

    private fun setupControls() {
        viewBinding.recountControls.run {
            title = liveVideo?.title ?: ""
            controlListener = this@ClipDetailsFragment
            addScrubListener(viewBinding.recountPlayer)

            liveVideo?.let { setupVideo(it) }
            isCCSelected = isSubtitleEnabled()
        }
        // The player and the controls reference each other: controls hold the player as a scrub
        // listener, and the player holds the controls as its control.
        viewBinding.recountPlayer.recountPlayerControl = viewBinding.recountControls
    }

    private fun setupPlayerWrapper() {
        // These RecountPlayer settings are applied on every setup, including each rebuild after a
        // rotation.
        with(RecountPlayer) {
            enableAudioFocusRequest()
            setIsSubtitlesEnabled(true)
        }

        viewBinding.recountPlayer.isCastEnabled = false

        context?.let { context ->
            // The wrapper of the view before a rotation lets go of that view's listeners first.
            playerWrapper?.onDestroyView()
            // A wrapper left from the previous view is destroyed before the new one replaces it.
            // With no video, the URL is an empty string and no video is loaded.
            playerWrapper = PlayerWrapper(context, liveVideo?.url ?: "", isCastEnabled = false).apply {
                bindPlayerView(viewBinding.recountPlayer)
                liveVideo?.let { loadVideo(it) }
                unMute()
                addPlayerListener(viewBinding.recountPlayer)
                addPlayerListener(this@ClipDetailsFragment)
                addPlayerListener(viewBinding.recountControls)
                recountPlayerObserver.addProgressUpdateListener(viewBinding.recountControls)
                recountPlayerObserver.addProgressUpdateListener(this@ClipDetailsFragment)

                // Once the new player is ready, it pauses again if it was paused before the
                // rotation.
                doOnState(intArrayOf(Player.STATE_READY)) {
                    if (lastPlaybackStatus === PlaybackStatus.PAUSED) {
                        pause()
                    }
                }
                // A clip that had ended before the rotation is moved straight to its end, so it
                // stays in the finished state.
                if (lastPlaybackStatus === PlaybackStatus.STOPPED) {
                    seekToEnd()
                }
            }

            liveVideo?.let {
                // The second argument is true while the wrapper is not yet ready.
                // animateToEndPosition is passed as the callback.
                viewBinding.recountPlayer.setupVideo(it, playerWrapper?.playbackState != Player.STATE_READY) {
                    animateToEndPosition()
                }
            }
        }

        viewBinding.recountPlayer.run {
            // The buffering indicator shows only in portrait.
            shouldShowBuffering = !isFullscreen
            setSubtitleVisibility(isSubtitleEnabled())
        }
    }

    private fun setupInitialPlayStatus() {
        // Skipped during rotation rebuilds and in landscape. A status saved in onPause takes
        // precedence over the observer's current state.
        if (!isChangingOrientation && !isFullscreen) {
            val playbackStatus = lastPlaybackStatus ?: playerWrapper?.recountPlayerObserver?.state?.playbackStatus
            playbackStatus?.let {
                viewBinding.recountControls.onVideoPlayerPlaybackStatusChanged(it)
            }
        }
    }

    // endregion

    // region Animation

    private fun setupBlurView(radius: Float) {
        // Runs on every frame of the blur animation with a growing radius, and each call runs
        // setupWith again. An IndexOutOfBoundsException is swallowed, and the blur needs a
        // MainActivity root view that is a ViewGroup.
        try {
            viewBinding.blurview?.let { blurview ->
                activity?.window?.run {
                    decorView?.let { decorView ->
                        mainActivity?.getRootView()?.let {
                            if (it is ViewGroup) {
                                with(blurview.setupWith(it)) {
                                    setBlurAlgorithm(RenderScriptBlur(this@ClipDetailsFragment.context))
                                    setBlurRadius(radius)
                                    setBlurEnabled(true)
                                    setBlurAutoUpdate(false)
                                }
                            }
                        }

                    }
                }
            }
        } catch (e: IndexOutOfBoundsException) {

        }
    }

    private fun setupGestureDetector() {
        // In portrait, the empty click listener makes the container clickable so it receives touch
        // events, and the drag listener reports gestures back to this fragment. In landscape, a
        // tap toggles the controls.
        if (!isFullscreen) {
            viewBinding.contentContainer?.run {
                setOnClickListener {}
                setOnTouchListener(SimpleDragTouchListener(viewBinding.root.context, this@ClipDetailsFragment))
            }
        } else {
            viewBinding.container.setOnClickListener {
                onSingleClick()
            }
        }
    }

    // endregion

    // region UI Color

    private fun setupUIColors() {
        activity?.setStatusBarColor(Color.BLACK, false)
        activity?.setNavigationBarColor(Color.BLACK, false)
    }

    // endregion

    // region ClipControlsListener

    override fun onPlayClicked() {
        // STOPPED means the clip reached its end, so play restarts it; any other status resumes
        // from the current position.
        if (playerWrapper?.recountPlayerObserver?.state?.playbackStatus === PlaybackStatus.STOPPED) {
            playerWrapper?.replay()
        } else {
            playerWrapper?.play()
        }
    }

    override fun onPauseClicked() {
        playerWrapper?.pause()
    }

    override fun onShareClicked() {
        liveVideo?.let { liveVideo ->
            mainActivity?.shareLiveVideo(liveVideo, false)
        }
        context?.run {
            applicationContext?.let { context ->
                AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideoShareEvent(false, liveVideo?.id ?: "", liveVideo?.title ?: ""), true)
            }
        }
    }

    override fun onFullScreenClicked() {
        // Leaving fullscreen closes this fragment by popping the activity's back stack.
        popParentStack()
    }

    override fun onCCClicked() {
        // Toggles the stored flag, then reads it back so the CC button and the subtitle view show
        // the value that was actually stored.
        setSubtitleEnabled(!isSubtitleEnabled())
        viewBinding.recountControls.isCCSelected = isSubtitleEnabled()
        viewBinding.recountPlayer.setSubtitleVisibility(isSubtitleEnabled())
    }

    // endregion

    // region VideoPlayerListener

    override fun onVideoPlayerStarted() {
        // The started flag stops repeated start events. Resetting finished and hasWatched50pct
        // lets a replay count again: after play, finish and replay, started is false again, so a
        // second start event is sent.
        mainActivity?.currentWireVideoStatus()?.let { videoStatus ->
            if (!videoStatus.started) {
                videoStatus.started = true
                videoStatus.finished = false
                videoStatus.hasWatched50pct = false
                liveVideo?.let {
                    AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideoStartedEvent(false, it))
                }
            }
        }
    }

    override fun onVideoPlayerFinished() {
        // At the end the controls are shown and kept from auto-hiding.
        viewBinding.recountControls.run {
            hideIsEnabled = false
            show()
        }
        mainActivity?.currentWireVideoStatus()?.let { videoStatus ->
            if (!videoStatus.finished) {
                videoStatus.started = false
                videoStatus.finished = true
                videoStatus.hasWatched50pct = false
                liveVideo?.let {
                    AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideoFinishedEvent(false, it))
                }
            }
        }
    }

    override fun onVideoPlayerPlaybackStatusChanged(playbackStatus: PlaybackStatus) {
        // Keeps the screen on for every status except IDLE and STOPPED.
        viewBinding.recountPlayer.keepScreenOn = !arrayOf(PlaybackStatus.IDLE, PlaybackStatus.STOPPED).contains(playbackStatus)
        when (playbackStatus) {
            PlaybackStatus.STOPPED -> onVideoPlayerFinished()
            else -> viewBinding.recountControls.hideIsEnabled = true
        }
    }

    // endregion

    // region FocusableFragment

    override fun onFocusChange(hasFocus: Boolean) {
        // Reapplies the landscape UI flags when this fragment regains focus in fullscreen.
        if (hasFocus && isFullscreen) {
            mainActivity?.setLandscapeUIFlags()
        }
    }

    // endregion

    // region Animate to end/start position

    private fun animateToStartPosition() {
        playerViewProperties?.let { properties ->
            with(viewBinding.recountPlayer) {
                val deviceWidth = Resources.getSystem().displayMetrics.widthPixels
                // The hidden player is placed at the small player's x and at its y minus one
                // full-width 16:9 player height. The later animation to translation 0 then slides
                // it into place.
                val videoPlayerHeight = deviceWidth.getHeightToAspectRatio(16f, 9f)

                visibility = View.GONE
                layoutParams.width = properties.width
                translationY = properties.y - videoPlayerHeight
                translationX = properties.x.toFloat()
            }

            viewBinding.recountControls.prepareOpenAnimation()

            // The background fades in from zero during the opening animation.
            viewBinding.background?.alpha = 0f
            isOpening = true
        }
    }

    private fun animateToEndPosition() {
        // Does nothing once ARG_PLAYER_PROPERTIES has been removed, so a later call from a rebuilt
        // view does not replay the animation.
        playerViewProperties?.let {
            viewBinding.recountPlayer.run {
                visibility = View.VISIBLE

                // Pauses the activity's other player before this one takes over.
                viewModel.liveVideo?.let {
                    mainActivity?.pauseWire()
                }

                animate()?.run {
                    duration = PROPERTIES_ANIMATION_DURATION
                    translationY(0f)
                    translationX(0f)
                    // The first block starts the width, blur, background and controls animations.
                    // The second clears isOpening, hides the blur view and paints the system bars
                    // black.
                    setListener({
                        startScaleVideoPlayerAnimation()
                        startShowBlurViewAnimation()
                        startBackgroundAnimation()
                        viewBinding.recountControls.startOpenAnimation()
                    }, {
                        isOpening = false
                        viewBinding.blurview?.isVisible = false
                        setupUIColors()
                    })
                    start()
                }
            }
        }
    }

    private fun startScaleVideoPlayerAnimation() {
        playerViewProperties?.let {
            val videoLayout = viewBinding.recountPlayer
            val deviceWidth = resources.displayMetrics.widthPixels

            // The outer let already holds the properties, so removing the key here only affects
            // views rebuilt later.
            arguments?.remove(ARG_PLAYER_PROPERTIES)

            playerViewProperties?.let { properties ->
                ValueAnimator.ofInt(properties.width, deviceWidth).run {
                    duration = PROPERTIES_ANIMATION_DURATION
                    addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            with(videoLayout) {
                                layoutParams.width = animation.animatedValue as Int
                                requestLayout()
                            }
                        }
                    })
                    start()
                }
            }
        }
    }

    private fun startShowBlurViewAnimation() {
        // Raises the blur radius from 1 to 25 over 1500 ms, rebuilding the blur on each frame.
        ValueAnimator.ofFloat(START_BLUR_RADIUS, END_BLUR_RADIUS).run {
            duration = BLUR_ANIMATION_DURATION
            addUpdateListener {
                setupBlurView(it.animatedValue as Float)
            }
            start()
        }
    }

    private fun startBackgroundAnimation() {
        viewBinding.background?.fadeIn(PROPERTIES_ANIMATION_DURATION)
    }

    // endregion

    // region Drag control

    enum class DragDirection {
        UP,
        DOWN
    }

    override fun onDragDistance(distanceX: Float, distanceY: Float) {
        // Moves of 2 pixels or less are ignored and clear the direction. A positive distanceY
        // counts as UP. Subtracting the distance and clamping at 0 lets the content move only
        // downward from rest: translationY 50 with distanceY -10 becomes 60, with the direction
        // DOWN.
        if(abs(distanceY) > FLICKER_THRESHOLD) {
            lastDragDirection = if(distanceY > 0) DragDirection.UP else DragDirection.DOWN
            viewBinding.contentContainer?.run {
                translationY = (translationY - distanceY).coerceAtLeast(0f)
            }
        } else {
            lastDragDirection = null
        }
    }

    override fun onDragStateChanged(isDragging: Boolean) { }

    override fun onStopDrag() {
        snapContent()
    }

    override fun onFling(velocityX: Float, velocityY: Float) {
        // Unlike the drag distance, a positive fling velocity counts as DOWN.
        lastDragDirection = if (velocityY > 0) DragDirection.DOWN else DragDirection.UP
    }

    override fun onSingleClick() {
        viewBinding.recountControls.toggleControllerVisibility()
    }

    override fun canDrag(): Boolean {
        // No dragging during a rotation, in landscape or while snapping.
        return !isChangingOrientation && !isFullscreen && !isSnapping
    }

    private fun snapContent() {
        viewBinding.contentContainer?.measuredHeight?.let { height ->
            viewBinding.contentContainer?.let {
                // && binds tighter than ||, so the content snaps back if the last direction was
                // UP, or if it moved less than 30 percent of its height and the direction was not
                // DOWN. With a height of 2000 the limit is 600: at 400 with no direction it snaps
                // back, at 400 with DOWN it closes, and at 900 with UP it snaps back.
                if (it.translationY < (height * SNAP_OFFSET) && lastDragDirection != DragDirection.DOWN || lastDragDirection == DragDirection.UP) {
                    snapToStart()
                } else {
                    // Set before popping so no new drag starts while the fragment closes.
                    isSnapping = true
                    popParentStack()
                }
                lastDragDirection = null
            }
        }
    }

    private fun snapToStart() {
        // isSnapping stays true for the 200 ms return animation.
        viewBinding.contentContainer?.animate()?.translationY(0f)?.run {
            interpolator = AccelerateDecelerateInterpolator()
            duration = SNAP_ANIMATION_DELAY
            withStartAction { isSnapping = true }
            withEndAction { isSnapping = false }
        }
    }

    // endregion

    // region ProgressUpdateListener

    override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
        liveVideo?.duration?.toMilliseconds()?.let { duration ->
            mainActivity?.currentWireVideoStatus()?.let { videoStatus ->
                if (!videoStatus.hasWatched50pct && (position.toFloat() / duration.toFloat()) >= 0.5f) {
                    mainActivity?.currentWireVideoStatus()?.hasWatched50pct = true
                    liveVideo?.let {
                        AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideo50pctEvent(false, it))
                    }
                }
            }
        }
    }

    // endregion

    private fun onBackButtonPressed() {
        // Outside portrait, back forces portrait and watches for the portrait change instead of
        // closing. In portrait, it closes unless a rotation or the opening animation is in
        // progress.
        if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
            orientationHelper?.startSensor(SensorStateChangeAction.WATCH_FOR_PORTRAIT_CHANGES)
            @SuppressLint("SourceLockedOrientationActivity")
            activity?.run { setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) }
        } else if (!isChangingOrientation && !isOpening) {
            popParentStack()
        }
    }

    private fun popParentStack() {
        activity?.supportFragmentManager?.run {
            // Pops the activity's fragment manager at once, not this fragment's parent manager.
            popBackStackImmediate()
        }
    }

    companion object {
        private const val ARG_LIVE_VIDEO = "arg_live_video"
        private const val ARG_PLAYER_PROPERTIES = "arg_player_properties"
        private const val PROPERTIES_ANIMATION_DURATION = 200L
        private const val BLUR_ANIMATION_DURATION = 1500L
        private const val START_BLUR_RADIUS = 1f
        private const val END_BLUR_RADIUS = 25f
        /**
         * Minimum vertical drag distance, in pixels, before a move counts.
         */
        private const val FLICKER_THRESHOLD = 2
        private const val ORIENTATION_HELPER_RESTART_SENSOR_DELAY = 100L

        const val TAG = "com.pelvilor.ui.clipdetails.ClipDetailsFragment"

        /**
         * With no player properties there is no opening animation; the player is never hidden and
         * no slide runs.
         */
        fun newInstance(liveVideo: LiveVideo, playerProperties: ViewProperties? = null) =
            ClipDetailsFragment().apply {
                arguments = bundleOf(
                    ARG_LIVE_VIDEO to liveVideo,
                    ARG_PLAYER_PROPERTIES to playerProperties
                )
            }

        /**
         * Fraction of the content height that a drag must pass to close the fragment.
         */
        private const val SNAP_OFFSET = 0.3f
        /**
         * Used as the snap-back animation duration in milliseconds.
         */
        private const val SNAP_ANIMATION_DELAY = 200L
    }

}
