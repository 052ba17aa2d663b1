/*
 * Runs one post's video page inside a pager: a player with its controls and time bar, an "UpNext"
 * list of further posts, a swipe banner, an optional IMA ad overlay, and child pages for show
 * details and tag posts. Arguments go into VideoDetailsViewModel in onCreate, and the view
 * observes its post, upNext and networkState LiveData to build a PlayerWrapper, fill the adapter,
 * enable the next button and add the following pager page. Gesture helpers, the player, the
 * controls and the ad SDK all call back into this object through the interfaces it implements.
 * State such as isFullscreen, isChangingOrientation, playerWrapper and viewBinding is shared by
 * those paths. An orientation change sets isChangingOrientation and then detaches and reattaches
 * the fragment, so the view is rebuilt without reloading the video or dropping the ad container,
 * and onResume or didSelectViewPage clears the flag.
 */
package com.pelvilor.ui.videodetails

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.content.res.Configuration
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.apollographql.apollo.exception.ApolloException
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.pelvilor.R
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.GeneralActionEvent
import com.pelvilor.analytics.PlayerEvent
import com.pelvilor.chromecast.CastManager
import com.pelvilor.data.ConnectivityManager
import com.pelvilor.data.ConnectivityState
import com.pelvilor.data.NetworkState
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Show
import com.pelvilor.data.model.Tag
import com.pelvilor.data.sharedPreferences.UserPreferencesManager
import com.pelvilor.databinding.FragmentVideoDetailsBinding
import com.pelvilor.extension.addItemTouchListener
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.extension.getColorFromAttr
import com.pelvilor.extension.observeUntil
import com.pelvilor.extension.sendToAnalytics
import com.pelvilor.extension.setListener
import com.pelvilor.extension.toSeconds
import com.pelvilor.player.ConfigurationListener
import com.pelvilor.player.ControlsVisibilityListener
import com.pelvilor.player.PlaybackStatus
import com.pelvilor.player.PlayerState
import com.pelvilor.player.PlayerWrapper
import com.pelvilor.player.RecountPlayer
import com.pelvilor.player.RecountPlayerControlDelegate
import com.pelvilor.player.RecountPlayerControlView
import com.pelvilor.player.RecountPlayerObserver
import com.pelvilor.player.RecountPlayerView
import com.pelvilor.player.VideoPlayerListener
import com.pelvilor.player.ima.IMAManager
import com.pelvilor.ui.MainActivity
import com.pelvilor.ui.common.SpacingItemDecoration
import com.pelvilor.ui.showdetails.ShowDetailsCallback
import com.pelvilor.ui.showdetails.ShowDetailsFragment
import com.pelvilor.ui.videodetails.tagposts.TagPostsFragment
import com.pelvilor.ui.videodetailsviewpager.VideoDetailsViewPagerFragment
import com.pelvilor.ui.views.ScrollControlledLinearLayoutManager
import com.pelvilor.ui.views.SwipeBanner
import com.pelvilor.utils.DoubleTapHelper
import com.pelvilor.utils.DoubleTapListener
import com.pelvilor.utils.OrientationHelper
import com.pelvilor.utils.PostShareHelper
import com.pelvilor.utils.ScrollDirection
import com.pelvilor.utils.SensorStateChangeAction
import com.pelvilor.utils.UpNextGestureDetectorHelper
import com.pelvilor.utils.VideoCloseGestureDetectorHelper
import com.pelvilor.utils.VideoDetailsViewController
import com.pelvilor.utils.ViewProperties
import eightbitlab.com.blurview.RenderScriptBlur
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * The player, the controls, the IMA SDK, the gesture helpers and the show details page all report
 * back to this one object through the interfaces listed here, so each callback below can touch the
 * same binding and player.
 */
class VideoDetailsFragment : Fragment(), VideoPlayerListener, ControlsVisibilityListener, RecountPlayerControlDelegate,
    AdEvent.AdEventListener, AdErrorEvent.AdErrorListener, VideoDetailsViewController, ShowDetailsCallback {

    companion object {
        const val TAG = "com.pelvilor.ui.about.VideoDetailsFragment"

        private const val ARG_POST = "arg_post"
        private const val ARG_HAS_PREVIOUS_POST = "arg_has_previous_post"
        private const val ARG_SHOW_ID = "arg_show_id"
        private const val ARG_PLAYER_PROPERTIES = "arg_player_properties"

        private const val ARG_PLAYER_STATE = "arg_player_state"
        private const val ARG_LAST_PLAYBACK_STATUS = "arg_last_playback_status"
        /**
         * Besides delaying the ad container teardown after a push, this also delays swapping to
         * the thumbnail when the page is unselected.
         */
        private const val DESTROY_IMA_CONTAINER_PUSH_DELAY = 500L
        /**
         * Wait before pushing a post picked on the show details page, used by onShowItemSelected.
         */
        private const val PUSH_FROM_SHOW_DELAY = 150L
        private const val PAGE_ITEM_CHANGED_DELAY = 500L
        //minimum played percentage for a video to count as watched
        private const val WATCHED_THRESHOLD = 75

        /**
         * Length of the move and width animations that carry the player from the preview position
         * to full width.
         */
        private const val PROPERTIES_ANIMATION_DURATION = 200L
        /**
         * The blur animation runs the radius from 1 to 25 over 150 ms, calling setupBlurView once
         * for each frame.
         */
        private const val START_BLUR_RADIUS = 1f
        private const val END_BLUR_RADIUS = 25f
        private const val BLUR_ANIMATION_DURATION = 150L
        /**
         * Also sets the fade-in length of fadeInAnimator, as 2000 / 10 = 200 ms.
         */
        private const val VIDEO_TITLE_DELAY_FULLSCREEN = 2000L

        /**
         * Default wait between the decision to show the swipe banner and the banner actually
         * appearing.
         */
        private const val SWIPE_BANNER_DELAY = 2000L

        //delay before the player controls are hidden after the user moves the "UpNext" list
        private const val FORCE_CONTROLS_CLOSE_DELAY = 5000L
        /**
         * Share of the drag range past which a released content drag closes the page; with maxY
         * 1000, a drag of 300 px or more closes it.
         */
        private const val CONTENT_SNAP_THRESHOLD = 0.3
        /**
         * Share of the start-to-max span an upward drag of the "UpNext" list must cover before it
         * snaps open; see snapUpNext for a trace.
         */
        private const val UP_NEXT_SNAP_DOWN_THRESHOLD = 0.3
        /**
         * Share of the span a downward drag must move away from the open position before the list
         * snaps closed.
         */
        private const val UP_NEXT_SNAP_UP_THRESHOLD = 0.2
        /**
         * Used as the duration of the snap animations, not as a wait before them.
         */
        private const val SNAP_ANIMATION_DELAY = 200L

        internal const val ORIENTATION_HELPER_RESTART_SENSOR_DELAY = 100L

        /**
         * Every value goes into the arguments bundle, so the post and ViewProperties must be
         * Parcelable; readArgs, the post and showID getters, and onCreateView read them back
         * later.
         */
        fun newInstance(post: Post?, hasPreviousPost: Boolean = false, showID: String? = null, playerProperties: ViewProperties? = null) =
            VideoDetailsFragment().apply {
                arguments = bundleOf(
                    ARG_POST to post,
                    ARG_HAS_PREVIOUS_POST to hasPreviousPost,
                    ARG_SHOW_ID to showID,
                    ARG_PLAYER_PROPERTIES to playerProperties
                )
            }
    }

    /**
     * Scoped to this fragment and, with retainInstance, kept across view rebuilds, so post,
     * showID, upNext and networkState survive an orientation change.
     */
    internal val videoDetailsViewModel: VideoDetailsViewModel by viewModels()

    /** This property is only valid between [onCreateView] and [onDestroyView]. */
    internal var viewBinding: FragmentVideoDetailsBinding? = null

    //state of the RecountPlayerObserver kept while the view is recreated
    private var recountPlayerObserverState: RecountPlayerObserver.State? = null

    //store the state of the player (playback progress)
    private var playerState: PlayerState? = null

    /**
     * Created in onCreate. onFullscreenButtonTap starts its sensor and onDestroy stops it.
     */
    internal var orientationHelper: OrientationHelper? = null

    /**
     * True once animateToStartPosition has placed the player at the preview position. While it is
     * true, the gesture helpers see gestures as disabled and shouldOverrideOnBackPressed consumes
     * back presses.
     */
    internal var isOpening = false
    /**
     * Makes sure setupNextPage adds at most one following page to the pager.
     */
    private var wasNextVideoAdded = false
    /**
     * Whether playback was on when the show details page opened; onBackToParent resumes only if it
     * was.
     */
    private var previousPlayState = true

    /**
     * Set when content ends so that the next savePlayerState stores position 0 instead of the end
     * position; savePlayerState clears it.
     */
    private var hasFinishedPlayingContent = false

    var hasPreviousPost = false
    /**
     * Non-null only when the page opens from a preview. It drives the move, width and blur entry
     * animations, and a null value skips all of them.
     */
    private var playerViewProperties: ViewProperties? = null

    /**
     * Built again in setupUpNextAdapter every time the view is created, using the fullscreen state
     * of that moment.
     */
    internal lateinit var upNextAdapter: UpNextAdapter

    /**
     * The first visible item of the list is saved per orientation when leaving it, and the upNext
     * observer scrolls back to the entry for the current orientation.
     */
    private var upNextPortraitPosition: Int = 0
    private var upNextLandscapePosition: Int = 0

    //flag indicating when a swipe banner is open or not
    internal var isSwipeBannerOpen = false

    /**
     * Which helper is set depends on the orientation at view creation, landscape for this one and
     * portrait for the next, so code that can run in either mode checks isInitialized first.
     */
    internal lateinit var upNextGestureDetectorHelper: UpNextGestureDetectorHelper
    internal lateinit var videoCloseGestureDetectorHelper: VideoCloseGestureDetectorHelper

    /**
     * Null after onDestroyView or didUnselectViewPage; onResume builds it again from the view
     * model's post.
     */
    internal var playerWrapper: PlayerWrapper? = null
    private var imaManager: IMAManager? = null

    /**
     * 0 means no orientation has been seen yet. onStop resets it so that the first change after a
     * restart is not ignored.
     */
    internal var currentConfigurationOrientation: Int = 0
    /**
     * Null means isFullscreen() reads the current configuration. onChangeToLandscape and
     * onChangeToPortrait set it, and onStop clears it.
     */
    private var isFullscreen: Boolean? = null

    /**
     * True from onConfigurationChanged until onResume or didSelectViewPage. While it is set,
     * onPause neither pauses nor saves, onDestroyView keeps the ad container, setupPlayerWrapper
     * skips loading, and setupControls skips the close button and title fade.
     */
    private var isChangingOrientation = false

    /**
     * Saved in onSaveInstanceState and used by onResume to show the matching play or pause button.
     */
    private var lastPlaybackStatus: PlaybackStatus = PlaybackStatus.IDLE

    private var contentObserver: ContentObserver? = null

    /**
     * Created lazily on first read once a context exists, and stays null while the fragment has no
     * context.
     */
    internal var userPreferencesManager: UserPreferencesManager? = null
        get() {
            if (field == null && context != null) {
                field = context?.let { UserPreferencesManager(it) }
            }
            return field
        }

    /**
     * Null until the coroutine in setupAutoPlayFlag sets it. Autoplay checks compare with true, so
     * null acts as off.
     */
    private var isAutoPlayEnabled: Boolean? = null

    /**
     * Built lazily through getImaContainerFrameLayout and set back to null by destroyIMAContainer.
     */
    private var imaContainerFrameLayout: FrameLayout? = null
    /**
     * Set by the close button and by forceCloseContent so that onCreateAnimation plays the
     * slide-down exit.
     */
    private var slideDownOnExit = false

    //coroutine scope bound to the fragment
    private val mainJob = Job()
    /**
     * onDestroy cancels only the children of mainJob, so running launches stop while the scope
     * itself stays usable.
     */
    internal val uiScope = CoroutineScope(Dispatchers.Main + mainJob)

    /**
     * Notified in onConfigurationChanged before the orientation-specific UI updates; setupControls
     * adds the player controls and onDestroyView empties the list.
     */
    private val configurationListeners: MutableList<ConfigurationListener> = ArrayList()

    //hides the player controls again after the "UpNext" list was moved
    private val delayedForcedClose = Runnable {
        if (::upNextGestureDetectorHelper.isInitialized) {
            upNextGestureDetectorHelper.isUpNextScrolled = false
            upNextGestureDetectorHelper.isDraggingUpNext = false
            getPlayerControls()?.apply {
                isAutomaticVisibilityChangeEnable = true
                hide()
            }
        }
    }

    /**
     * Read from the arguments on every access, so it reflects a post written later by updateVideo.
     */
    val post: Post?
        get() {
            return arguments?.getParcelable(ARG_POST)
        }

    val showID: String?
        get() {
            return arguments?.getString(ARG_SHOW_ID)
        }

    /**
     * retainInstance keeps this instance and its fields across configuration changes. readArgs
     * runs first so the view model holds the post and showID before setupNextPage starts observing
     * upNext.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true

        readArgs()
        setupOrientationEventListener()
        setupAutoPlayFlag()
        setupNextPage()
        mainActivity?.removePendingFooterBanner(post?.id.orEmpty())
    }

    /**
     * Runs again after every rotation rebuild and every return to the page, restoring the player,
     * its position and its controls.
     */
    override fun onResume() {
        super.onResume()

        //system rotation value "rotate screen automatically" - settings
        if (!isChangingOrientation && isRotationSettingsEnabled() && isFullscreen() == false) {
            mainActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }

        // Ends the rotation cycle started in onConfigurationChanged.
        isChangingOrientation = false

        //set up the player again if it was released
        if (playerWrapper == null) {
            // setupPlayerWrapper returns at once unless this fragment is the pager's current page,
            // so off-screen pages stay without a player.
            videoDetailsViewModel.post.value?.let {
                setupPlayerWrapper(it)
            }
        }
        //when player never set before, set the new
        if(viewBinding?.recountPlayer?.player == null){
            viewBinding?.recountPlayer?.setPlayer(playerWrapper)
        }
        //if exist player state - restore with current duration
        playerState?.let {
            restorePlayerState(it)
            playerState = null
        }
        // Registered here and unregistered in onStop, so rotation setting changes are tracked only
        // while the page is visible.
        registerContentObserver()
        imaManager?.onResumeFragment()

        // A resumed player that is not buffering should not keep a spinner left over from before
        // the pause.
        if (playerWrapper?.playbackState != Player.STATE_BUFFERING)
            viewBinding?.recountPlayer?.hideBuffering()

        //restore the play/pause button
        when (lastPlaybackStatus) {
            PlaybackStatus.PAUSED -> getPlayerControls()?.showPlayButton()
            PlaybackStatus.PLAYING -> getPlayerControls()?.showPauseButton()
            else -> Unit
        }
    }

    /**
     * Skipped during a rotation so playback and the ad carry on across the rebuild. While casting,
     * the local player is not paused because the receiver is playing.
     */
    override fun onPause() {
        super.onPause()
        if (!isChangingOrientation) {
            if (!CastManager.isConnected()) {
                playerWrapper?.pause()
            }
            savePlayerState()
            imaManager?.onPauseFragment()
            // Pages that are no longer current show their thumbnail instead of the last video
            // frame.
            if (!isCurrentPage()){
                viewBinding?.recountPlayer?.showThumbnail()
            }
        }
        // A banner on a page that is no longer current is closed and hidden, and the flag is
        // cleared so it can be scheduled again later.
        if (isSwipeBannerOpen && !isCurrentPage()) {
            viewBinding?.swipeBanner?.apply {
                close()
                visibility = View.GONE
            }
            isSwipeBannerOpen = false
        }

        // Reports whether at least WATCHED_THRESHOLD percent of the video was played.
        mainActivity?.updateVideoWatched(wasVideoWatched())
    }

    /**
     * Clearing both values makes isFullscreen() read the configuration again and keeps
     * onConfigurationChanged from skipping the next orientation.
     */
    override fun onStop() {
        super.onStop()
        unregisterContentObserver()
        isFullscreen = null
        currentConfigurationOrientation = 0
    }

    /**
     * With retainInstance this runs only when the fragment is really destroyed, not on rotation,
     * so the player, its listeners, the ad manager and the running coroutines are released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        orientationHelper?.stopSensor()
        getPlayerControls()?.removeControlsVisibilityListener(this)
        playerWrapper?.apply {
            removePlayerListener(this@VideoDetailsFragment)
            onDestroy()
        }
        destroyIMAContainer()
        uiScope.coroutineContext.cancelChildren()
    }

    /**
     * viewBinding has to be set before animateToStartPosition, which positions views on it.
     * startScaleVideoPlayerAnimation removes the properties argument, so later rebuilds read null
     * and skip the entry animation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewBinding = FragmentVideoDetailsBinding.inflate(inflater, container, false)
        arguments?.let {

            playerViewProperties = it.getParcelable(ARG_PLAYER_PROPERTIES)
            //animate to start position
            animateToStartPosition()
        }
        return viewBinding?.root
    }

    /**
     * The order matters: the adapter must exist before setupRecyclerView attaches it, and the
     * gesture helper must exist before the list observer and the landscape layout manager read it.
     * setupIMAManager runs after the views exist so it can place the ad container over the player.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //read the last states and put to working properties
        readSavedInstanceState(savedInstanceState)
        setupControls()
        //observe the current post
        setupPost()
        //loading state from network
        setupSpinner()
        //touch gestures of the player and the UpNext list
        setupGestureListener()

        setupUpNextAdapter()
        setupRecyclerView()
        setupLostConnection()
        loadUpNext()
        setupIMAManager()
        setupSwipeBanner()
    }



    /**
     * The banner runnable is removed while the view still exists. The observer state is saved for
     * the next PlayerWrapper, and the ad container survives only during a rotation so that a
     * running ad can be moved into the rebuilt view.
     */
    override fun onDestroyView() {
        //remove swipeBanner from handler
        view?.removeCallbacks(showBannerOpenRunnable)
        super.onDestroyView()

        CastManager.unregisterCastRemoteMediaCallback(castFinishedRemoteMediaCallback)
        recountPlayerObserverState = playerWrapper?.recountPlayerObserver?.state
        playerWrapper?.onDestroyView()
        playerWrapper = null

        configurationListeners.clear()
        viewBinding?.let {
            it.recountTimeBar.removeListener(it.recountPlayer)
            it.recountPlayer.onDestroyView()
        }

        viewBinding = null

        if (!isChangingOrientation) {
            destroyIMAContainer()
        }
    }

    /**
     * Detaching and attaching the fragment runs onDestroyView and onCreateView on the same
     * instance, which rebuilds the layout for the new orientation. commit only schedules the
     * transaction, and nothing happens when no fragment manager is attached.
     */
    private fun restartView() {
        //refreshing the current fragment
        val fragmentManager = fragmentManager ?: return
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.detach(this)
        fragmentTransaction.attach(this)
        fragmentTransaction.commit()
    }

    /**
     * The flag is set before restartView so that the teardown and rebuild it schedules treat this
     * as a rotation. Because commit is deferred, the listeners and onChangeTo* work on the current
     * views, and the isFullscreen value they set is what the rebuilt view reads.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        //ignore repeated notifications for the same orientation
        if (currentConfigurationOrientation == newConfig.orientation)
            return

        isChangingOrientation = true

        currentConfigurationOrientation = newConfig.orientation

        restartView()

        configurationListeners.forEach { listener ->
            listener.onOrientationChange(newConfig.orientation)
        }

        //update the UI for the new orientation
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> onChangeToLandscape()
            Configuration.ORIENTATION_PORTRAIT -> onChangeToPortrait()
        }
    }

    /**
     * The slide-down exit is used only when leaving after a close; entries and other exits keep
     * the default animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (slideDownOnExit && !enter) {
            AnimationUtils.loadAnimation(requireContext(), R.anim.nav_slide_down)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    /**
     * The position goes in only while a player exists; the last playback status is always saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        playerWrapper?.let {
            outState.putParcelable(ARG_PLAYER_STATE, PlayerState(it.currentTimePosition))
        }
        outState.putParcelable(ARG_LAST_PLAYBACK_STATUS, lastPlaybackStatus)
    }

    /**
     * Both calls use the root view's queue, so a pending forced close is dropped together with the
     * view.
     */
    override fun removeDelayedForcedCloseCallback() {
        viewBinding?.root?.removeCallbacks(delayedForcedClose)
    }

    override fun setDelayedForcedCloseCallback() {
        viewBinding?.root?.postDelayed(delayedForcedClose, FORCE_CONTROLS_CLOSE_DELAY)
    }

    /**
     * Hides every control except share and cast, and cancels a pending forced close first so it
     * cannot hide them a second time.
     */
    override fun forceHideControls() {
        removeDelayedForcedCloseCallback()
        getPlayerControls()?.keepChildren(R.id.share_button, R.id.cast_button)
        viewBinding?.recountPlayer?.hideBufferingAnimation()
        viewBinding?.recountTimeBar?.fadeOut()
    }

    override fun forceShowControls() {
        getPlayerControls()?.forceShowChildren()
        viewBinding?.recountPlayer?.showBufferingAnimation()
        viewBinding?.recountTimeBar?.fadeIn()
        showVideoTitle()
    }

    /**
     * Returns the list to its closed position, shows the controls, and schedules them to hide
     * again after 5 s.
     */
    override fun forceHideUpNext() {
        upNextGestureDetectorHelper.isUpNextScrolled = false
        scrollUpNextTo(upNextGestureDetectorHelper.startY)
        forceShowControls()
        setDelayedForcedCloseCallback()
    }

    /**
     * The top y at which the list sits centred on screen, for example (1080 − 400) / 2 = 340 for a
     * 1080 px screen and a 400 px list; without a view the list height counts as 0.
     */
    override val upNextMaxPosition: Float get() {

        val upNextContainerHeight = viewBinding?.upNextContainer?.root?.height ?: 0
        val dm = DisplayMetrics()
        mainActivity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val height = dm.heightPixels

        return (height - upNextContainerHeight) / 2f
    }

    override fun forceShowUpNext() {
        upNextGestureDetectorHelper.isUpNextScrolled = true
        scrollUpNextTo(upNextGestureDetectorHelper.maxY)
    }

    /**
     * Example with startY 1080 and maxY 340, a span of 740: an upward drag that has moved less
     * than 222 px (30 %) falls back closed, and a downward drag that ends more than 148 px (20 %)
     * from the open position closes. Every other case, including any other direction, opens the
     * list.
     */
    override fun snapUpNext() {

        val startY = upNextGestureDetectorHelper.startY
        val maxY = upNextGestureDetectorHelper.maxY
        val scrollDirection = upNextGestureDetectorHelper.scrollDirection

        viewBinding?.upNextContainer?.root?.let { upNextContainer ->

            if (abs(upNextContainer.y - startY) < abs(startY - maxY) * UP_NEXT_SNAP_DOWN_THRESHOLD && scrollDirection == ScrollDirection.UP ||
                abs(upNextContainer.y - maxY) > abs(startY - maxY) * UP_NEXT_SNAP_UP_THRESHOLD && scrollDirection == ScrollDirection.DOWN) {
                forceHideUpNext()
            } else {
                forceShowUpNext()
            }
        }
    }

    /**
     * Animates the absolute y over 200 ms and resets the helper's scroll state once the animation
     * ends.
     */
    override fun scrollUpNextTo(position: Float) {
        viewBinding?.upNextContainer?.root?.let {
            it.animate().y(position).setDuration(SNAP_ANIMATION_DELAY)
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    withEndAction {
                        upNextGestureDetectorHelper.resetScrollingState()
                    }
                }.start()
        }
    }

    /**
     * Only resets the gesture state and hands visibility back to the controls; it does not move
     * the list.
     */
    override fun closeUpNext() {
        upNextGestureDetectorHelper.resetScrollingState()
        upNextGestureDetectorHelper.isUpNextScrolled = false
        getPlayerControls()?.apply {
            isAutomaticVisibilityChangeEnable = true
            hide()
        }
    }

    override val recyclerViewScrollState: Int? get() {
        return viewBinding?.upNextContainer?.upNextRecyclerView?.scrollState
    }

    override fun showOnlyWithControlChildren(vararg childrenIds: Int) {
        getPlayerControls()?.showOnlyWithChildren(*childrenIds)
    }

    override fun setPlayerControlAutomaticVisibilityChangeEnable(value: Boolean) {
        getPlayerControls()?.isAutomaticVisibilityChangeEnable = value
    }

    override val upNextVisibility: Int? get() {
        return viewBinding?.upNextContainer?.root?.visibility
    }

    override val upNextY: Float get() {
        return viewBinding?.upNextContainer?.root?.y
            ?: 0f
    }

    /**
     * The value is subtracted, so a positive value moves the list up.
     */
    override fun setUpNextTranslateY(value: Float) {
        viewBinding?.upNextContainer?.root?.apply {
            translationY -= value
        }
    }

    override fun fadeInUpNext() {
        viewBinding?.upNextContainer?.root?.fadeIn()
    }

    override fun showVideoTitle() {
        viewBinding?.videoTitle?.fadeIn()
    }

    override val upNextSize get() = upNextAdapter.itemCount

    /**
     * Example with maxY 1000: a release at |y| 250 animates back open, and one at 300 or more
     * closes the page.
     */
    override fun snapContent() {
        viewBinding?.contentContainer?.let { contentContainer ->
            if (abs(contentContainer.y) < videoCloseGestureDetectorHelper.maxY * CONTENT_SNAP_THRESHOLD) {
                forceShowContent()
            } else {
                forceCloseContent()
            }
        }
    }

    override val contentY get() = viewBinding?.contentContainer?.y ?: 0f

    /**
     * Subtracts like setUpNextTranslateY. While the content is dragged, the pager background is
     * removed so the app shows through, and paging is disabled.
     */
    override fun setContentTranslateY(value: Float) {
        viewBinding?.contentContainer?.apply {
            translationY -= value

            getViewPager()?.apply {
                //while the user drags the screen down, show the app background
                removeBackground()
                disableSwipe()
            }
        }
    }

    /**
     * Closes the whole post stack with the slide-down exit and reports the watched state on the
     * way.
     */
    override fun forceCloseContent() {
        slideDownOnExit = true
        resetPostNavigationStack()
    }

    /**
     * Animates the content back to the helper's start position, then resets the drag state and
     * gives the pager back its background and swiping.
     */
    override fun forceShowContent() {
        viewBinding?.contentContainer?.apply {
            animate().apply {
                translationY(videoCloseGestureDetectorHelper.startY).duration = SNAP_ANIMATION_DELAY
                interpolator = AccelerateDecelerateInterpolator()
                withEndAction {
                    videoCloseGestureDetectorHelper.resetScrollingState()
                    getViewPager()?.apply {
                        //user decided to not close the view, restore the background
                        setBackground()
                        enableSwipe()
                    }
                }
            }.start()
        }
    }

    /**
     * Gestures stay off while the page is opening from a preview.
     */
    override val isVideoDetailsGestureEnabled: Boolean get() = !isOpening

    /**
     * Also true when there is no parent pager, because null is not SCROLL_STATE_IDLE.
     */
    override val isSwipeCanceled: Boolean get() {
        //0: the pager is idle
        return getViewPager()?.scrollState != ViewPager.SCROLL_STATE_IDLE
    }

    override fun enableViewPagerForceInterceptTouchEvent() {
        getViewPager()?.enableViewPagerForceInterceptTouchEvent()
    }

    override fun disableViewPagerForceInterceptTouchEvent() {
        getViewPager()?.disableViewPagerForceInterceptTouchEvent()
    }

    /**
     * Used after the landscape list fades out, so horizontal swipes page again.
     */
    override fun resetViewPagerSwipe() {
        getViewPager()?.enableSwipe()
        getViewPager()?.disableViewPagerForceInterceptTouchEvent()
    }

    /**
     * The view model receives the post and showID from the arguments; without arguments nothing
     * changes and hasPreviousPost stays false.
     */
    private fun readArgs() {
        arguments?.let {
            videoDetailsViewModel.updatePost(it.getParcelable(ARG_POST), it.getString(ARG_SHOW_ID))
            hasPreviousPost = it.getBoolean(ARG_HAS_PREVIOUS_POST)
        }
    }

    /**
     * A null bundle, as on a first creation, leaves the position and playback status untouched.
     */
    private fun readSavedInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            (savedInstanceState.getParcelable<PlayerState>(ARG_PLAYER_STATE))?.let {
                restorePlayerState(it)
            }
            (savedInstanceState.getParcelable<PlaybackStatus>(ARG_LAST_PLAYBACK_STATUS))?.let {
                lastPlaybackStatus = it
            }
        }
    }

    /**
     * Called for every frame of the blur animation with the current radius. It returns without a
     * blur view or a window decor view, and an IndexOutOfBoundsException from the setup is
     * recorded to Crashlytics instead of crashing.
     */
    private fun setupBlurView(radius: Float) {
        try {
            val blurView = viewBinding?.blurview ?: return
            if (mainActivity?.window?.decorView == null) return
            mainActivity?.getRootView()?.let { rootView ->
                blurView.setupWith(rootView)?.apply {
                    setBlurAlgorithm(RenderScriptBlur(context))
                    setBlurRadius(radius)
                    setBlurEnabled(true)
                    setBlurAutoUpdate(false)
                }
            }
        }catch (e : IndexOutOfBoundsException){
            Firebase.crashlytics.recordException(e)
        }

    }

    /**
     * The container may still sit in the previous view after a rotation, so it is removed from its
     * old parent and inserted right after the player, which draws it on top. Alpha 0 hides it
     * until an ad STARTED event, except during rotation where a running ad stays visible, and an
     * existing manager is reused.
     */
    private fun setupIMAManager() {
        val imaContainerFrameLayout = getImaContainerFrameLayout() ?: return
        viewBinding?.contentContainer?.let { contentContainer ->

            (imaContainerFrameLayout.parent as? ViewGroup)?.removeView(imaContainerFrameLayout)
            val index = contentContainer.indexOfChild(viewBinding?.recountPlayer)
            contentContainer.addView(imaContainerFrameLayout, index + 1)
            if (!isChangingOrientation)
                imaContainerFrameLayout.alpha = 0f
            imaManager?.let { return } //if not null imaManager we have nothing to do
            imaContainerFrameLayout.context?.let {
                imaManager = IMAManager(it, imaContainerFrameLayout, this)
            }
        }
    }

    /**
     * Launched on the main scope. Autoplay defaults to true when there is no preference manager or
     * it returns null, and nothing is set when there is no context.
     */
    private fun setupAutoPlayFlag() {
        uiScope.launch {
            if (context == null) {
                return@launch
            } else if (userPreferencesManager == null) {
                isAutoPlayEnabled = true
                return@launch
            }
            isAutoPlayEnabled = userPreferencesManager?.getAutoplayEnabled() ?: true
        }

    }

    //observe the current post
    private fun setupPost() {
        // Removing earlier observers first keeps a repeated call from stacking a second
        // PostObserver on the same view lifecycle.
        videoDetailsViewModel.post.removeObservers(viewLifecycleOwner)
        videoDetailsViewModel.post.observe(viewLifecycleOwner, PostObserver(this))
    }

    /**
     * Builds a fresh PlayerWrapper for the post and binds it to the current view. Only the current
     * page builds one, and the previous wrapper and the cast callback are let go first.
     */
    internal fun setupPlayerWrapper(post: Post) {
        //guard for jumping if current page is not active
        if (!isCurrentPage())
            return

        // A wrapper set up before, for this or an earlier post, lets go of its listeners and the
        // cast callback first, so only the new one stays registered.
        playerWrapper?.onDestroyView()
        CastManager.unregisterCastRemoteMediaCallback(castFinishedRemoteMediaCallback)

        // Both are static player settings applied before each new wrapper.
        RecountPlayer.enableAudioFocusRequest()
        //subtitles are always disabled
        RecountPlayer.setIsSubtitlesEnabled(false)

        // Throws if the fragment is not attached.
        val context = requireContext()

        // A post without a video URL gets an empty string, and the saved observer state keeps
        // progress tracking continuous across rebuilds.
        playerWrapper = PlayerWrapper(context, post.videoURL.orEmpty(), recountPlayerObserverState).apply {

            // Binding, listeners and the cast callback are set up only when a view exists.
            viewBinding?.recountPlayer?.let { recountPlayer ->
                bindPlayerView(recountPlayer)
                addPlayerListener(recountPlayer)
                addPlayerListener(this@VideoDetailsFragment)
                //progress updates for the player controls
                recountPlayerObserver.addProgressUpdateListener(getPlayerControls())
                unMute()
                recountPlayer.activateCastStateListener()
                CastManager.registerCastRemoteMediaCallback(castFinishedRemoteMediaCallback)
            }

            // During a rotation the existing playback carries on, so neither the video nor an ad
            // is requested again.
            if (!isChangingOrientation) {
                loadVideo(post)

                requestAdsIfNeeded()
                // When the wrapper is already playing this same URL from a position above 0, the
                // content is marked started and the start handling runs directly, so the close
                // button, the swipe banner and the initial playback event still happen.
                val isRestoringSameVideo = videoURL == post.videoURL && currentTimePosition > 0L && isPlaying()
                if (isRestoringSameVideo) {
                    recountPlayerObserver.setContentStarted(true)
                    this@VideoDetailsFragment.onVideoPlayerStarted()
                }
            }
        }
    }

    /**
     * Shows the title, then fades it out after 2 s unless the controls are showing by then; during
     * a rotation the title is left as it is.
     */
    private fun setupVideoTitleFullscreen() {
        if (isChangingOrientation)
            return

        viewBinding?.videoTitle?.fadeIn()
        view?.postDelayed ({
            if (getPlayerControls()?.isVisible() == false)
                viewBinding?.videoTitle?.fadeOut()
        }, VIDEO_TITLE_DELAY_FULLSCREEN)
    }

    /**
     * Can run several times per view, from onViewCreated and from updateVideo. The click listener
     * is replaced each time, and the controls are added to the configuration listeners only once.
     */
    private fun setupControls() {
        if (!isChangingOrientation && playerViewProperties == null)
            showCloseButton()

        setupVideoTitleFullscreen()

        //hide or show Time Bar
        if (playerViewProperties == null)
            // With entry properties, animateToStartPosition already hid the time bar and the
            // content animation shows it, so only the plain path sets it here.
            viewBinding?.recountTimeBar?.visibility = if (isFullscreen() == true) View.INVISIBLE else View.VISIBLE
        //close button
         viewBinding?.closeButton?.setOnClickListener {
             //create the exit animation direction
            slideDownOnExit = true
            videoDetailsViewModel.post.value?.let {
                //playback position in seconds
                val position = playerWrapper?.currentTimePosition?.toSeconds()?.toInt() ?: 0
                AnalyticsHelper.sendEvent(PlayerEvent.OnDidCloseEvent(it, position))
            }

            resetPostNavigationStack()
        }

        // Both page selection and control setup reset the spinner delay on the player view.
        viewBinding?.recountPlayer?.setupSpinnerDelay()

        getPlayerControls()?.apply {

            //time bar thumb is hidden in portrait
            viewBinding?.recountTimeBar?.shouldHideThumb = isFullscreen() == false
            if (isFullscreen() == false)
                viewBinding?.recountTimeBar?.hideThumb(false)
            recountTimeBar = viewBinding?.recountTimeBar
            viewBinding?.recountPlayer?.let {
                viewBinding?.recountTimeBar?.addListener(it)
            }
            //listener
            addControlsVisibilityListener(this@VideoDetailsFragment)
            //current post
            setupPost(videoDetailsViewModel.post.value)

            // The controls receive orientation changes, once however often this runs. The list is
            // cleared in onDestroyView.
            if (this !in configurationListeners) configurationListeners.add(this)

            //set listener of play/ pause / etc ()
            setDelegate(this@VideoDetailsFragment)
            //previous option
            setPreviousButtonEnabled(hasPreviousPost)
            //next option
            setNextButtonEnabled(videoDetailsViewModel.upNext.value.orEmpty().isNotEmpty())
        }
    }

    private fun setupOrientationEventListener() {
        context?.let {
            orientationHelper = OrientationHelper(it, orientationListener())
        }
    }

    private fun setupUpNextAdapter() {
        // The last argument tells the adapter whether to use the landscape layout.
        upNextAdapter = UpNextAdapter(::handleUpNextClick, ::sharePost, ::tagClickHandler, ::showClick, isFullscreen() !=false)
    }

    /**
     * Landscape uses a horizontal list with normal spacing whose scrolling is blocked while the
     * helper drags the list vertically. Portrait uses the list item spacing and the layout manager
     * from the layout.
     */
    private fun setupRecyclerView() {
        val spacing = if (isFullscreen() != false) resources.getDimensionPixelSize(R.dimen.spacing_normal)
        else resources.getDimensionPixelSize(R.dimen.spacing_up_next_item)
        val itemDecoration = SpacingItemDecoration(spacing, isFullscreen() == false)

        viewBinding?.upNextContainer?.upNextRecyclerView?.apply {
            setHasFixedSize(false)
            adapter = upNextAdapter
            addItemDecoration(itemDecoration)
        }

        // For every new list this updates the next button, refills the adapter with the current
        // post, and returns to the position saved for this orientation; in landscape it also
        // recomputes the list's start y and shows "more" only when items exist.
        videoDetailsViewModel.upNext.observe(viewLifecycleOwner) { upNext ->

            getPlayerControls()?.apply { setNextButtonEnabled(upNext.orEmpty().isNotEmpty()) }
            videoDetailsViewModel.post.value?.let {
                upNextAdapter.updateData(it, upNext.orEmpty(), isFullscreen() != false)
                viewBinding?.upNextContainer?.upNextRecyclerView?.scrollToPosition(if (isFullscreen() == true) upNextLandscapePosition else upNextPortraitPosition)
            }

            if (isFullscreen() == true) {
                setupUpNextGestureStartY()
                //this option needs to be visible only when there are items available in the recycler
                viewBinding?.upNextContainer?.moreText?.visibility = if (upNext.orEmpty().isNotEmpty()) View.VISIBLE else View.INVISIBLE
            }
        }

        if (isFullscreen() == true) {
            viewBinding?.upNextContainer?.upNextRecyclerView?.layoutManager = ScrollControlledLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                !upNextGestureDetectorHelper.isDraggingUpNext
            }
        }
    }

    /**
     * The closed list sits at the screen bottom, raised by the banner height while the banner is
     * open; for example 1080 − 150 = 930. A height of 0 leaves startY unchanged.
     */
    internal fun setupUpNextGestureStartY() {
        if (!::upNextGestureDetectorHelper.isInitialized)
            return

        val dm = DisplayMetrics()
        mainActivity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val height = dm.heightPixels
        val swipeBannerHeightOpen = if (isSwipeBannerOpen) resources.getDimension(R.dimen.swipe_banner_height) else 0f

        if (height != 0) {
            upNextGestureDetectorHelper.startY = height - swipeBannerHeightOpen
        }
    }
    //loading spinner, or error handler
    private fun setupSpinner() {
        //liveData from network
        videoDetailsViewModel.networkState.observe(viewLifecycleOwner, {
            when (it) {
                //state is loading - NetworkState extension
                NetworkState.LOADING -> {
                    // The spinner appears only in portrait while the list is still empty, so a
                    // refresh over existing items shows nothing.
                    if (videoDetailsViewModel.upNext.value?.isEmpty() == true && isFullscreen() != true) {
                        viewBinding?.upNextContainer?.apply {
                            spinner?.visibility = View.VISIBLE
                            lostConnection?.root?.visibility = View.GONE
                        }
                    }
                }
                //state is loaded - NetworkState extension
                NetworkState.LOADED -> {
                    viewBinding?.upNextContainer?.apply {
                        spinner?.visibility = View.GONE
                        lostConnection?.root?.visibility = View.GONE
                    }
                }
                //state is failed - NetworkState extension
                is NetworkState.FAILED -> {
                    viewBinding?.upNextContainer?.spinner?.visibility = View.GONE
                    (it.exception as? ApolloException)?.sendToAnalytics("UpNextQuery", context)
                    handleUpNextFetchError()
                }
                else -> Unit
            }
        })
    }
    //outside scroll and double tap gestures
    private fun setupGestureListener() {

        viewBinding?.let { binding ->
            context?.applicationContext?.let { context ->
                if (isFullscreen() == true) {
                    upNextGestureDetectorHelper = UpNextGestureDetectorHelper(context,
                        WeakReference<VideoDetailsViewController>(this),
                        DoubleTapListener.DoubleTapGestureDetector(WeakReference<DoubleTapListener.OnDoubleTapListener>(binding.recountPlayer)))

                    binding.recountPlayer.setOnTouchListener(upNextGestureDetectorHelper)

                    // The list's touches are fed to the helper while the interceptor returns
                    // false, so the list still receives them; pager swipes are turned off for the
                    // duration.
                    binding.upNextContainer.upNextRecyclerView.addItemTouchListener(onInterceptTouchEvent = { rv, ev ->
                        getViewPager()?.disableSwipe()
                        getViewPager()?.disableViewPagerForceInterceptTouchEvent()
                        upNextGestureDetectorHelper.onTouch(rv, ev)

                        false
                    })

                    binding.upNextContainer.upNextRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            // The controls hide themselves again only when the list is idle and
                            // neither dragged nor opened by the helper.
                            getPlayerControls()?.isAutomaticVisibilityChangeEnable = (
                                newState == RecyclerView.SCROLL_STATE_IDLE &&
                                        !upNextGestureDetectorHelper.isDraggingUpNext &&
                                        !upNextGestureDetectorHelper.isUpNextScrolled
                            )

                            //handle the state recycle on landscape mode with the pager
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                                getViewPager()?.disableSwipe()
                            else
                                getViewPager()?.enableSwipe()

                            getViewPager()?.disableViewPagerForceInterceptTouchEvent()
                        }
                    })
                } else {
                    videoCloseGestureDetectorHelper = VideoCloseGestureDetectorHelper(context,
                        WeakReference<VideoDetailsViewController>(this),
                        DoubleTapListener.DoubleTapGestureDetector(WeakReference<DoubleTapListener.OnDoubleTapListener>(binding.recountPlayer)))
                    binding.recountPlayer.setOnTouchListener(videoCloseGestureDetectorHelper)

                    // In portrait the list gives up its touches only while the whole content is
                    // being dragged down.
                    binding.upNextContainer.upNextRecyclerView.addItemTouchListener(onInterceptTouchEvent = { _, _ -> videoCloseGestureDetectorHelper.isDraggingView })
                }
            }
        }
    }

    /**
     * The arguments are updated first, so a page that is not attached yet reads the new post when
     * it is created. An attached page reloads the view model, clears the list, reloads upNext,
     * rebuilds the player and controls, and starts playback.
     */
    fun updateVideo(post: Post, showID: String?) {
        arguments?.let {
            it.putParcelable(ARG_POST, post)
            it.putString(ARG_SHOW_ID, showID)
        }
        // A page not attached yet reads the post from its arguments when it is created.
        if (!isAdded) return

        videoDetailsViewModel.updatePost(post, showID)
        upNextAdapter.updateData(post, emptyList(), isFullscreen() != false)
        videoDetailsViewModel.loadUpNext(showID)
        setupPlayerWrapper(post)
        setupControls()
        playerWrapper?.play()
        mainActivity?.removePendingFooterBanner(post.id.orEmpty())
    }

    /**
     * Content that finished stores position 0 so the next resume starts from the beginning;
     * otherwise the time bar's position is stored, or null when there is no view.
     */
    private fun savePlayerState() {
        playerState = if (hasFinishedPlayingContent) {
            hasFinishedPlayingContent = false
            PlayerState(0)
        } else {
            viewBinding?.recountTimeBar?.let {
                PlayerState(it.position)
            }
        }
    }

    /**
     * Skipped while this post is being cast. Otherwise the player seeks once it is ready and the
     * control bar jumps to the same position.
     */
    private fun restorePlayerState(playerState: PlayerState) {
        if (CastManager.getCastState() == CastState.CONNECTED && CastManager.isPostCasting(videoDetailsViewModel.post.value))
            return

        playerWrapper?.seekWhenReady(playerState.playbackPosition, videoDetailsViewModel.post.value) {
            viewBinding?.recountPlayer?.recountPlayerControl?.updatePosition(playerState.playbackPosition)
        }
    }

    /**
     * When the cast session reports the video finished, the finish event is sent and, with
     * autoplay on, the next post is pushed.
     */
    private val castFinishedRemoteMediaCallback: RemoteMediaClient.Callback = object : RemoteMediaClient.Callback() {
        override fun onStatusUpdated() {
            if (CastManager.isFinished) {
                // event for cast video finished watching
                videoDetailsViewModel.post.value?.let {
                    AnalyticsHelper.sendEvent(PlayerEvent.OnDidFinishEvent(it))
                }
                if (isAutoPlayEnabled == true)
                    goToUpNextPost()
            }
        }
    }

    /**
     * Does nothing without the main activity; otherwise it opens the share flow and logs the share
     * with the current second.
     */
    private fun sharePost(post: Post) {
        mainActivity?.let { activity ->
            PostShareHelper.share(activity, post)
            val currentSeconds = playerWrapper?.currentTimePosition?.toSeconds()?.toInt() ?: 0
            AnalyticsHelper.sendEvent(PlayerEvent.OnShareEvent(post, currentSeconds))
        }
    }

    private fun setupLostConnection() {
        viewBinding?.upNextContainer?.lostConnection?.buttonRetry?.setOnClickListener { loadUpNext() }
    }

    /**
     * Posted by showSwipeBanner and removed in onDestroyView. A fragment that is no longer added
     * skips showing.
     */
    private val showBannerOpenRunnable = Runnable {
        if (!isAdded) {
            return@Runnable
        }
        viewBinding?.swipeBanner?.show()
    }

    /**
     * The show and close handlers are attached to each new banner view, and a banner that was open
     * before a rebuild is made visible again.
     */
    private fun setupSwipeBanner() {
        viewBinding?.swipeBanner?.apply {
            onShow = swipeBannerOnShow(this, this@VideoDetailsFragment)
            onClose = swipeBannerOnClose(this, this@VideoDetailsFragment)
            if (isSwipeBannerOpen) {
                visibility = View.VISIBLE
            }
        }
    }
     //update the orientation according to sensor settings
    private fun registerContentObserver() {
        // One left from a resume without a stop is dropped first, so only one stays registered.
        unregisterContentObserver()
        // The Handler is built on the thread running the fragment callbacks, so onChange arrives
        // there. When auto-rotate is on, the activity is handed back to user rotation.
        contentObserver = object : ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                if (isRotationSettingsEnabled()) {
                    mainActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                }
            }
        }

        mainActivity?.contentResolver?.registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, contentObserver!!)
    }

    /**
     * Setting the field to null lets registerContentObserver tell that nothing is registered.
     */
    private fun unregisterContentObserver() {
        contentObserver?.let {
            mainActivity?.contentResolver?.unregisterContentObserver(it)
        }
        contentObserver = null
    }

    /**
     * Pushes the first upNext post; nothing happens when the list is empty or not loaded.
     */
    private fun goToUpNextPost() {
        videoDetailsViewModel.upNext.value?.firstOrNull()?.let { post ->
            getViewPager()?.pushPage(post, showID)
        }
    }

    /**
     * The page is pushed at once, and the ad container is torn down 500 ms later. The manager is
     * dropped unless all its ads have completed, and a null manager stays null.
     */
    fun pushPost(post: Post, showID: String?) {
        view?.postDelayed({
            destroyIMAContainer()

            imaManager?.let {
                if (!it.allAdsCompleted) imaManager = null
            } ?: run { imaManager = null }
        }, DESTROY_IMA_CONTAINER_PUSH_DELAY)

        mainActivity?.updateVideoWatched(wasVideoWatched())
        getViewPager()?.pushPage(post, showID)
    }

    /**
     * A click goes through only when DoubleTapHelper allows it, the device is online, the list is
     * not being dragged, and its recycler exists and is idle; offline, a network error message
     * appears instead.
     */
    private fun handleUpNextClick(post: Post) {
        if (!DoubleTapHelper.canClick) {
            return
        }

        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
            if (isDraggingUpNext()) {
                return
            }
            //to avoid opening upnext when returning to portrait while the recycler view is still scrolling
            viewBinding?.upNextContainer?.upNextRecyclerView?.let {
                if (it.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }
            } ?: return
            val currentSeconds = playerWrapper?.currentTimePosition?.toSeconds()?.toInt() ?: 0
            videoDetailsViewModel.post.value?.let { AnalyticsHelper.sendEvent(PlayerEvent.OnChooseAnotherVideoEvent(it, post, currentSeconds)) }
            pushPost(post, videoDetailsViewModel.showID.value)
        } else {
            mainActivity?.showNetworkErrorMessage()
        }
    }

    private fun setLandscapeUIFlags() {
        mainActivity?.setLandscapeUIFlags()
    }

    private fun setPortraitUIFlags() {
        mainActivity?.setPortraitUIFlags()
    }

    /**
     * Runs on the views about to be rebuilt: the portrait scroll position is saved and the tag
     * posts page is hidden. Without list items, the list and time bar are hidden and the pager
     * background restored.
     */
    private fun onChangeToLandscape() {
        isFullscreen = true
        //no up next items: hide the up next list and the time bar
        if (upNextAdapter.itemCount == 0) {
            getViewPager()?.setBackground()
            viewBinding?.upNextContainer?.root?.isVisible = false
            viewBinding?.recountTimeBar?.isVisible = false
        }
        upNextPortraitPosition = (viewBinding?.upNextContainer?.upNextRecyclerView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        if (isAdded) {
            val tagPostsFragment = childFragmentManager.findFragmentByTag(TagPostsFragment.TAG)
            if (tagPostsFragment != null)
                childFragmentManager.beginTransaction().hide(tagPostsFragment).commit()
        }

        setLandscapeUIFlags()
    }

    /**
     * Mirror of onChangeToLandscape: the list and time bar are shown, the landscape position is
     * saved, the list drag state is reset and the tag posts page shown again.
     */
    private fun onChangeToPortrait() {
        isFullscreen = false
        viewBinding?.upNextContainer?.root?.isVisible = true
        viewBinding?.recountTimeBar?.isVisible = true
        if (::upNextGestureDetectorHelper.isInitialized)
            upNextGestureDetectorHelper.resetScrollingState()
        upNextLandscapePosition = (viewBinding?.upNextContainer?.upNextRecyclerView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        if (isAdded) {
            val tagPostsFragment = childFragmentManager.findFragmentByTag(TagPostsFragment.TAG)
            if (tagPostsFragment != null)
                childFragmentManager.beginTransaction().show(tagPostsFragment).commit()
        }

        setPortraitUIFlags()
    }

    private fun loadUpNext() {
        videoDetailsViewModel.loadUpNext(videoDetailsViewModel.showID.value)
    }

    /**
     * Nothing happens when connectivity is unknown. The lost-connection view appears only when
     * offline and with an empty list, using the list's background colour.
     */
    private fun handleUpNextFetchError() {
        val connectivityState = ConnectivityManager.liveConnectivityState.value ?: return
        if (connectivityState == ConnectivityState.UNAVAILABLE && videoDetailsViewModel.upNext.value?.size == 0) {
            viewBinding?.upNextContainer?.lostConnection?.root?.apply {
                visibility = View.VISIBLE
                context?.let { setBackgroundColor(context.getColorFromAttr(R.attr.upNextBackgroundColor)) }
            }
        }
    }

    override fun onPreviousButtonTap() {
        getViewPager()?.previousPage()
    }

    override fun onNextButtonTap() {
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
            getViewPager()?.nextPage()
        } else {
            mainActivity?.showNetworkErrorMessage()
        }
    }

    /**
     * Fullscreen is toggled by locking the activity to the other orientation and starting the
     * sensor with the matching watch action. The enter or exit event carries the current second.
     */
    override fun onFullscreenButtonTap() {
        val currentSeconds = playerWrapper?.currentTimePosition?.toSeconds()?.toInt() ?: 0
        val post = videoDetailsViewModel.post.value
        mainActivity?.let {
            val portraitOrientation = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            it.requestedOrientation = if (portraitOrientation) {
                post?.let { p -> AnalyticsHelper.sendEvent(PlayerEvent.OnEnterFullscreenEvent(p, currentSeconds)) }
                orientationHelper?.startSensor(SensorStateChangeAction.WATCH_FOR_LANDSCAPE_CHANGES)
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                post?.let { p -> AnalyticsHelper.sendEvent(PlayerEvent.OnExitFullscreenEvent(p, currentSeconds)) }
                orientationHelper?.startSensor(SensorStateChangeAction.WATCH_FOR_PORTRAIT_CHANGES)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onShareButtonTap() {
        videoDetailsViewModel.post.value?.let { sharePost(it) }
    }

    override fun onCastButtonTap() {
        mainActivity?.showCastDialog()
    }

    private fun showThumbnail() {
        viewBinding?.recountPlayer?.showThumbnail()
    }
    private fun hideBuffering() {
        viewBinding?.recountPlayer?.hideBuffering()
    }

    private fun showCloseButton() {
        //evitar mostrar o boton pechar do video en fullscreen
        if (isFullscreen() == true) return
        viewBinding?.closeButton?.fadeIn()
    }

    private fun hideCloseButton() {
        viewBinding?.closeButton?.fadeOut()
    }

    /**
     * When the controls are hidden and no ad is shown, the close button hides, the swipe banner is
     * scheduled and ads are enabled on the activity. The initial playback event is sent in every
     * case.
     */
    override fun onVideoPlayerStarted() {
        viewBinding?.recountPlayer?.let {
            if (!it.isControllerVisible()) {
                val isAdDisplayed = imaManager?.isAdDisplayed
                if (isAdDisplayed == null || !isAdDisplayed) {
                    hideCloseButton()
                    showSwipeBanner()
                    mainActivity?.isAdEnable = true
                }
            }
        }
        // event for initial playback
        videoDetailsViewModel.post.value?.let { AnalyticsHelper.sendEvent(PlayerEvent.OnInitialPlaybackEvent(it)) }
    }

    /**
     * Marks the content finished for savePlayerState and tells the ad manager, then either moves
     * to the next post with autoplay or rewinds to 0 with a reset time bar.
     */
    override fun onVideoPlayerFinished() {
        this@VideoDetailsFragment.hasFinishedPlayingContent = true
        imaManager?.onVideoCompleted()
        playerWrapper?.stopPlayback()

        if (isAutoPlayEnabled == true) {
            goToUpNextPost()
        } else {
            playerWrapper?.seek(0)
            getPlayerControls()?.resetTimeBar()
        }
        videoDetailsViewModel.post.value?.let {
            // event for video finished watching
            AnalyticsHelper.sendEvent(PlayerEvent.OnDidFinishEvent(it))
        }
    }

    /**
     * The status is stored even when it is not PLAYING, so onResume can restore the right button.
     */
    override fun onVideoPlayerPlaybackStatusChanged(playbackStatus: PlaybackStatus) {
        if (playbackStatus == PlaybackStatus.PLAYING) {
            //show swipe banner when that started and no overlay
            viewBinding?.recountPlayer?.let {
                if (!it.isControllerVisible()) {
                    val isAdDisplayed = imaManager?.isAdDisplayed
                    if (isAdDisplayed == null || !isAdDisplayed) {
                        hideCloseButton()
                        showSwipeBanner()
                    }
                }
            }
        }
        lastPlaybackStatus = playbackStatus
    }

    /**
     * Follows the controls' visibility. In fullscreen the time bar and the list fade too, and once
     * the list has faded out it scrolls back to its start and pager swiping is restored.
     */
    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE) {
            showCloseButton()
            viewBinding?.videoTitle?.fadeIn()
            if (isFullscreen() == true) {
                viewBinding?.recountTimeBar?.fadeIn()
                viewBinding?.upNextContainer?.root?.fadeIn()
            }
        } else {
            hideCloseButton()
            viewBinding?.videoTitle?.fadeOut()
            if (isFullscreen() == true) {
                viewBinding?.recountTimeBar?.fadeOut()
                viewBinding?.upNextContainer?.root?.fadeOut {
                    if (::upNextGestureDetectorHelper.isInitialized) {
                        upNextGestureDetectorHelper.scrollToStart()
                        resetViewPagerSwipe()
                    }
                }
            }
        }
    }

    /**
     * A 0×0 size with all four sides constrained to the player makes ConstraintLayout stretch the
     * frame over the player's bounds; it returns null without a context.
     */
    private fun createIMAContainer(): FrameLayout? {
        return context?.let { context ->
            val frameLayout = FrameLayout(context)

            //match the bounds of the player
            val layoutParams = ConstraintLayout.LayoutParams(0, 0).apply {
                topToTop = R.id.recount_player
                bottomToBottom = R.id.recount_player
                startToStart = R.id.recount_player
                endToEnd = R.id.recount_player
            }

            frameLayout.layoutParams = layoutParams
            return frameLayout
        }
    }

    /**
     * Detaches the container and forgets it, then destroys the manager but keeps its reference,
     * which pushPost may clear later.
     */
    private fun destroyIMAContainer() {
        getImaContainerFrameLayout()?.let {
            it.layoutParams = ConstraintLayout.LayoutParams(0, 0)

            (it.parent as? ViewGroup)?.removeView(it)
        }
        imaContainerFrameLayout = null
        imaManager?.onDestroy()
    }

    /**
     * Ads are requested only for a post with an IMA tag, with a manager present, no cast session,
     * ads not turned off on the activity or the post, and ads not already completed; content is
     * paused before the request.
     */
    private fun requestAdsIfNeeded() {

        val post = videoDetailsViewModel.post.value ?: return

        post.imaTag?.let { tagUrl ->

            val imaManager = imaManager ?: return

            if (CastManager.isConnectingOrConnected())
                return

            if (mainActivity?.isAdEnable == false || post.disableAds == true)
                return

            if (imaManager.allAdsCompleted)
                return

            playerWrapper?.pause()
            imaManager.requestAds(tagUrl)
        }
    }

    /**
     * AD_BUFFERING shows the spinner first, then the event type picks the reaction.
     */
    override fun onAdEvent(adEvent: AdEvent?) {

        //show/hide loading state
        if (adEvent?.type == AdEvent.AdEventType.AD_BUFFERING)
            viewBinding?.recountPlayer?.showBuffering()

        when (adEvent?.type) {

            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> playerWrapper?.pause()

            // The container becomes visible only here, when an ad actually starts, and the
            // controls and title are hidden under it.
            AdEvent.AdEventType.STARTED -> {
                viewBinding?.recountPlayer?.hideBuffering()
                viewBinding?.recountPlayer?.hideController()
                viewBinding?.videoTitle?.fadeOut()
                getImaContainerFrameLayout()?.alpha = 1f
            }

            //show the close button while the ad is playing
            AdEvent.AdEventType.AD_PROGRESS -> viewBinding?.closeButton?.apply { visibility = View.VISIBLE; alpha = 1f}

            // Content resumes, the close button hides unless portrait controls are showing, and
            // the swipe banner is scheduled.
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                playerWrapper?.play()

                if (isFullscreen() == true || viewBinding?.recountPlayer?.isControllerVisible() == false) {
                    hideCloseButton()
                }

                showSwipeBanner()
            }

            AdEvent.AdEventType.ALL_ADS_COMPLETED -> destroyIMAContainer()

            else -> Unit
        }
    }

    /**
     * Content always resumes. In portrait with controls showing, or with their state unknown, the
     * close button stays; otherwise it hides and the banner is scheduled.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent?) {
        playerWrapper?.play()

        if (isFullscreen() != true && viewBinding?.recountPlayer?.isControllerVisible() != false) {
            return
        }

        hideCloseButton()
        showSwipeBanner()
    }

    /**
     * Called when the show details page is left. Playback resumes only if it was on when that page
     * opened and no cast session is active.
     */
    override fun onBackToParent() {
        getViewPager()?.enableSwipe()
        if (previousPlayState && !CastManager.isConnectingOrConnected()) {
            playerWrapper?.play()
        }
    }

    /**
     * Choosing the post already playing just resumes it; another post is pushed after 150 ms,
     * under the current post's show id.
     */
    override fun onShowItemSelected(post: Post) {
        getViewPager()?.enableSwipe()
        if (post.id == videoDetailsViewModel.post.value?.id) {
            playerWrapper?.play()
        } else {
            view?.postDelayed({
                pushPost(post, videoDetailsViewModel.post.value?.show?.id)
            }, PUSH_FROM_SHOW_DELAY)
        }
    }

    /**
     * Fullscreen exits fullscreen and an open show details page is popped, both consuming the
     * press; otherwise the watched state is reported and the press is consumed only during the
     * opening animation.
     */
    fun shouldOverrideOnBackPressed(): Boolean {
        return when {
            isFullscreen() == true -> {
                onFullscreenButtonTap()
                true
            }
            childFragmentManager.findFragmentByTag(ShowDetailsFragment.TAG) != null -> {
                childFragmentManager.popBackStackImmediate()
                onBackToParent()
                true
            }
            else -> {
                mainActivity?.updateVideoWatched(wasVideoWatched())
                isOpening
            }
        }
    }

    //tag tapped in the up next list
    private fun tagClickHandler(tag: Tag) {
        // Offline taps show the network error; online taps log the tag text, when present, and
        // open its posts.
        if (ConnectivityManager.liveConnectivityState.value == ConnectivityState.AVAILABLE) {
            tag.text?.let { AnalyticsHelper.sendEvent(GeneralActionEvent.OnTagTapped(it)) }
            navigateToTag(tag)
        } else {
            mainActivity?.showNetworkErrorMessage()
        }
    }

    /**
     * Works only in portrait and outside a rotation. Without casting, the current playWhenReady is
     * saved for onBackToParent and playback pauses, then the show page is added on the back stack
     * and pager swiping is turned off.
     */
    private fun showClick(show: Show) {
        if (isFullscreen() != false || isChangingOrientation)
            return

        if (!CastManager.isConnectingOrConnected()) {
            //store state for play - pause
            previousPlayState = playerWrapper?.playWhenReady == true

            //make pause without condition
            playerWrapper?.pause()
        }
        viewBinding?.videoDetailsContainer?.let {
            val transaction = childFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                MainActivity.DEFAULT_NAV_ANIMATION.enter,
                MainActivity.DEFAULT_NAV_ANIMATION.exit,
                MainActivity.DEFAULT_NAV_ANIMATION.popEnter,
                MainActivity.DEFAULT_NAV_ANIMATION.popExit
            )
            transaction.add(it.id, ShowDetailsFragment.newInstance(show), ShowDetailsFragment.TAG)
            transaction.addToBackStack(ShowDetailsFragment.TAG)
            transaction.commit()

            getViewPager()?.disableSwipe()
        }
    }

    /**
     * The tag page goes into the list's container on the back stack; nothing is committed without
     * a view.
     */
    private fun navigateToTag(tag: Tag) {
        val transaction = childFragmentManager.beginTransaction()
        viewBinding?.upNextContainer?.root?.id?.let {
            transaction.setCustomAnimations(
                MainActivity.DEFAULT_NAV_ANIMATION.enter,
                MainActivity.DEFAULT_NAV_ANIMATION.exit,
                MainActivity.DEFAULT_NAV_ANIMATION.popEnter,
                MainActivity.DEFAULT_NAV_ANIMATION.popExit
            )

            transaction.add(it, TagPostsFragment.newInstance(tag, videoDetailsViewModel.post.value), TagPostsFragment.TAG)
            transaction.addToBackStack(TagPostsFragment.TAG)
            transaction.commit()
        }
    }

    /**
     * The player takes the preview's width and x/y, and the player, list, time bar and close
     * button stay invisible until the entry animations show them.
     */
    private fun animateToStartPosition() {
        // when playerViewProperties == null we are already in the videoPreviewFragment. no need to set any position
        val playerViewProperties = playerViewProperties ?: return

        viewBinding?.let {

            //setup position
            it.recountPlayer.apply {
                visibility = View.INVISIBLE
                layoutParams.width = playerViewProperties.width
                y = playerViewProperties.y.toFloat()
                x = playerViewProperties.x.toFloat()
            }
            it.upNextContainer.root.visibility = View.INVISIBLE
            it.recountTimeBar.visibility = View.INVISIBLE
            it.closeButton.visibility = View.INVISIBLE
            isOpening = true
        }
    }

    /**
     * Moves the player to 0,0 over 200 ms. The first listener argument starts the width and blur
     * animations, and the second comes from animateToEndPositionEnd.
     */
    internal fun animateToEndPosition() {
        if (playerViewProperties == null) {
            return
        }

        viewBinding?.recountPlayer?.let { recountPlayer ->
            recountPlayer.visibility = View.VISIBLE
            //remove the preview video
            videoDetailsViewModel.post.value?.let {
                mainActivity?.stopPreview()
            }

            recountPlayer.animate().apply {
                duration = PROPERTIES_ANIMATION_DURATION
                y(0f)
                x(0f)

                setListener({ startScaleVideoPlayerAnimation(); startShowBlurViewAnimation()}, animateToEndPositionEnd())
            }.start()
        }
    }

    /**
     * Grows the player from the preview width to the screen width. The properties argument is
     * removed first, so a rebuilt view no longer animates from the preview.
     */
    private fun startScaleVideoPlayerAnimation() {
        if (playerViewProperties == null) {
            return
        }

        viewBinding?.recountPlayer?.let { recountPlayer ->

            val endPlayerWidth = resources.displayMetrics.widthPixels
            arguments?.remove(ARG_PLAYER_PROPERTIES)

            playerViewProperties?.let {
                ValueAnimator.ofInt(it.width, endPlayerWidth).apply {
                    duration = PROPERTIES_ANIMATION_DURATION
                    addUpdateListener(playerWidthUpdateListener(endPlayerWidth, recountPlayer))
                    start()
                }
            }
        }
    }

    private fun startShowBlurViewAnimation() {

        ValueAnimator.ofFloat(START_BLUR_RADIUS, END_BLUR_RADIUS).apply {
            duration = BLUR_ANIMATION_DURATION
            addUpdateListener { setupBlurView(it.animatedValue as Float) }
            start()
        }
    }

    /**
     * The views are made visible first while both animators run alpha from 0 to 1 together for 200
     * ms; onEnd defaults to a no-op.
     */
    internal fun startShowVideoDetailsContentAnimation(onEnd: () -> Unit = videoDetailsContentAnimationEnd()) {

        val timeBarFadeAnimation = fadeInAnimator(viewBinding?.recountTimeBar)
        val upNextFadeAnimation = fadeInAnimator(viewBinding?.upNextContainer?.root)

        viewBinding?.recountTimeBar?.visibility = View.VISIBLE
        viewBinding?.upNextContainer?.root?.visibility = View.VISIBLE
        viewBinding?.closeButton?.visibility = View.VISIBLE

        AnimatorSet().apply {
            playTogether(timeBarFadeAnimation, upNextFadeAnimation)

            val listener = videoDetailsContentAnimatorListener(timeBarFadeAnimation, upNextFadeAnimation, onEnd)
            addListener(listener)
            start()
        }
    }

    private fun fadeInAnimator(view: View?): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply { duration = VIDEO_TITLE_DELAY_FULLSCREEN/10 }
    }

    /**
     * Scheduled only with a view and banner that is not visible yet, a player in STATE_READY, no
     * banner already pending, and the preference allowing it or no preference manager. The flag is
     * set before the delay, so calls made during it return early.
     */
    private fun showSwipeBanner(delay: Long = SWIPE_BANNER_DELAY) {
        uiScope.launch {
            val binding = viewBinding ?: return@launch
            val banner = binding.swipeBanner ?: return@launch
            if (banner.visibility == View.VISIBLE) return@launch

            val player  = playerWrapper ?: return@launch
            if (player.playbackState != Player.STATE_READY) return@launch
            if (isSwipeBannerOpen) return@launch

            val pref = userPreferencesManager
            if (pref == null || pref.getShowSwipeBanner()) {
                isSwipeBannerOpen = true
                view?.postDelayed(showBannerOpenRunnable, delay)
            }
        }
    }

    /**
     * A video counts as watched at 75 % or more: 74 gives false and 75 gives true; without
     * controls the percentage is 0.
     */
    private fun wasVideoWatched(): Boolean {
        val currentPercentPosition: Int = if (getPlayerControls()?.currentPercentPosition != null)
            getPlayerControls()!!.currentPercentPosition
        else 0

        return currentPercentPosition >= WATCHED_THRESHOLD
    }
    //function to close the active videos and go to the parent fragment
    private fun resetPostNavigationStack() {
        mainActivity?.let {
            it.updateVideoWatched(wasVideoWatched())
            it.resetPostNavigationStack(true)
        }
    }

    /**
     * With upNext already filled nothing happens. Otherwise the fragment's own lifecycle observes
     * until the list is non-empty and adds its first post as the following pager page, once.
     */
    private fun setupNextPage() {
        if (videoDetailsViewModel.upNext.value.orEmpty().isNotEmpty()) return

        videoDetailsViewModel.upNext.observeUntil (
                predicate = {videoDetailsViewModel.upNext.value.orEmpty().isNotEmpty() },
                owner = this,
                observer = { upNext ->
                    val post = upNext.firstOrNull() ?: return@observeUntil
                    if (!wasNextVideoAdded) {
                        getViewPager()?.addPage(post, showID)
                        wasNextVideoAdded = true
                    }
                }
        )
    }

    /**
     * Called by the pager when this page becomes current. It ends any rotation state and plays the
     * post if a player exists.
     */
    fun didSelectViewPage() {
        isChangingOrientation = false
        viewBinding?.recountPlayer?.setupSpinnerDelay()
        videoDetailsViewModel.post.value?.let {post-> playerWrapper?.playWhenReady(post) }
        showCloseButton()
        setupVideoTitleFullscreen()
        setupUpNextGestureStartY()
    }

    /**
     * Called when the page stops being current. The player and its listeners are released, and 500
     * ms later the thumbnail replaces the cast UI and last frame; in fullscreen the list is
     * closed.
     */
    fun didUnselectViewPage() {
        //remove reference to recount player composed to recount player control view
        viewBinding?.recountPlayer?.let {
            playerWrapper?.recountPlayerObserver?.removeProgressUpdateListener(getPlayerControls())
            playerWrapper?.removePlayerListener(it)
        }
        playerWrapper?.removePlayerListener(this)
        playerWrapper?.onDestroyView()
        playerWrapper = null

        view?.postDelayed({
            //show the thumbnail instead of the last frame of the video
            viewBinding?.recountPlayer?.hideCastUI()
            showThumbnail()
            hideBuffering()
        }, DESTROY_IMA_CONTAINER_PUSH_DELAY)

        if (isFullscreen() == true)
            closeUpNext()
    }

    /**
     * Local playback resumes after casting only if no ad is showing and the fragment is added,
     * visible and resumed.
     */
    fun castDidStop() {
        if ((imaManager == null || imaManager?.isAdDisplayed == false) && isAdded && isVisible && isResumed) {
            playerWrapper?.play()
        }
    }

    private fun isDraggingUpNext() = ::upNextGestureDetectorHelper.isInitialized && upNextGestureDetectorHelper.isDraggingUpNext
    internal fun getViewPager() = parentFragment as? VideoDetailsViewPagerFragment
    /**
     * False when there is no parent pager.
     */
    private fun isCurrentPage() = getViewPager()?.getCurrentPageFragment() == this
    private fun getPlayerControls() = viewBinding?.recountPlayer?.recountPlayerControl as? RecountPlayerControlView
    internal val mainActivity: MainActivity?
        get() = activity as? MainActivity

    /**
     * The system setting is 1 when auto-rotate is on; a missing setting or activity counts as off.
     */
    internal fun isRotationSettingsEnabled(): Boolean {
        return mainActivity?.contentResolver?.let {
            Settings.System.getInt(it, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        } ?: false
    }

    /**
     * An explicit flag wins. Otherwise landscape means fullscreen, and without an activity the
     * result is false, so null is never returned.
     */
    internal fun isFullscreen(): Boolean? {
        return isFullscreen ?: (mainActivity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Creates the container on first use, so callers get one again after destroyIMAContainer as
     * long as a context exists.
     */
    private fun getImaContainerFrameLayout(): FrameLayout? {
        if (imaContainerFrameLayout == null)
            imaContainerFrameLayout = createIMAContainer()

        return imaContainerFrameLayout
    }

    fun isDraggingView() = ::videoCloseGestureDetectorHelper.isInitialized && videoCloseGestureDetectorHelper.isDraggingView

    /**
     * These factories build the listener objects that the helpers, banner and animations receive,
     * each holding this fragment or its views.
     */
    private fun orientationListener() = OrientationCheckAction(this)

    private fun swipeBannerOnShow(swipeBanner: SwipeBanner, fragment: VideoDetailsFragment) =
        SwipeBannerShowAction(swipeBanner, fragment)

    private fun swipeBannerOnClose(swipeBanner: SwipeBanner, fragment: VideoDetailsFragment) =
        SwipeBannerHideAction(swipeBanner, fragment)

    private fun animateToEndPositionEnd() = AnimateToEndListener(this)

    private fun playerWidthUpdateListener(width: Int, player: RecountPlayerView) =
        PlayerWidthAnimatorListener(width, player)

    private fun videoDetailsContentAnimationEnd() = NoOpCallback

    private fun videoDetailsContentAnimatorListener(showTimeBar: ObjectAnimator, showUpNext: ObjectAnimator, onEnd: () -> Unit) =
        ShowContentAnimatorListener(showTimeBar, showUpNext, onEnd)
}
