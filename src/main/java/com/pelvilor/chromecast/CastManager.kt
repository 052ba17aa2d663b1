/*
 * Wraps the Cast framework behind one process-wide object so the app can find TV receivers,
 * connect, load a video and control playback. setup must run first: it caches the shared
 * CastContext together with a MediaRouter and SessionManager, and until it succeeds every other
 * call returns null, false or 0 or does nothing. castVideo loads a video by its DASH link, and
 * isPostCasting compares the receiver's loaded content id with that same link to tell whether a
 * video is already playing. doOnPlayerState runs a block right away if the player state already
 * matches, or else from a one-shot status callback.
 */
package com.pelvilor.chromecast

import android.content.Context
import android.net.Uri
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.pelvilor.data.model.Post
import com.pelvilor.data.model.Video
import com.pelvilor.extension.getDashPlaybackLink
import java.io.IOException

object CastManager {

    /**
     * Content type sent with every load in castVideo, alongside the link from getDashPlaybackLink.
     */
    private const val DASH_CONTENT_TYPE = "application/dash+xml"
    private const val THUMB_IMAGE_WIDTH = 600
    private const val THUMB_IMAGE_HEIGHT = 337
    /**
     * Interval passed with each progress listener registration, so listeners are called about once
     * per second.
     */
    private const val PROGRESS_TIMER_INTERVAL_MS = 1000L

    /**
     * Public so CastOptionsProvider registers the same receiver id that mediaRouteSelector filters
     * routes by.
     */
    const val APP_ID = "CC1AD845"

    /**
     * Written only inside the synchronized block of setup and read without a lock everywhere else,
     * hence volatile.
     */
    @Volatile
    private var castContext: CastContext? = null
    @Volatile
    private var mediaRouter: MediaRouter? = null
    @Volatile
    private var sessionManager: SessionManager? = null

    /**
     * One list reused across calls: each getRoutesInfoAvailable clears and refills it, so a list a
     * caller kept changes on the next call.
     */
    private val routesInfoAvailable = ArrayList<MediaRouter.RouteInfo>()


    /**
     * Matches only routes that can run the receiver app with APP_ID; onFilterRoute applies it.
     */
    private val mediaRouteSelector: MediaRouteSelector = MediaRouteSelector.Builder()
        .addControlCategory(CastMediaControlIntent.categoryForCast(APP_ID))
        .build()

    // helper method

    private fun getRemoteMediaClient() = sessionManager?.currentCastSession?.remoteMediaClient

    // public API

    fun isCastApiAvailable() = castContext != null

    /**
     * False both before setup and when there is no current session.
     */
    fun isConnected() = sessionManager?.currentCastSession?.isConnected ?: false

    /**
     * Before setup getCastState is null, which equals neither state, so the result is false.
     */
    fun isConnectingOrConnected() = getCastState() == CastState.CONNECTED || getCastState() == CastState.CONNECTING

    fun getCastState(): Int? = castContext?.castState

    fun getConnectedDeviceName(): String? = sessionManager
        ?.currentCastSession
        ?.castDevice
        ?.friendlyName

    /**
     * Any exception from getSharedInstance is reported to Crashlytics and turned into null, so
     * setup stores nothing and a later setup call tries again.
     */
    private fun getCastContextSharedInstance(context: Context): CastContext? = try {
        CastContext.getSharedInstance(context)
    } catch (e: Exception) {
        Firebase.crashlytics.recordException(e)
        null
    }

    /**
     * Double-checked locking: the fast path skips the lock once a context is cached, and the
     * re-check inside the lock keeps concurrent callers from initializing twice.
     */
    fun setup(context: Context): CastContext? = castContext ?: synchronized(this) {
        castContext ?: getCastContextSharedInstance(context)?.also{
            castContext = it
            mediaRouter = MediaRouter.getInstance(context)
            sessionManager = castContext?.sessionManager
        }
    }

    /**
     * Before setup the list is left as it was.
     */
    private fun updateRouteList() {
        mediaRouter?.let {
            routesInfoAvailable.clear()
            // For example, routes [enabled cast TV, speaker, disabled TV] leave only the first in
            // the list.
            it.routes.forEach { routeInfo ->
                if (onFilterRoute(routeInfo))
                    routesInfoAvailable.add(routeInfo)
            }
        }
    }

    /**
     * All three must hold: TV device type, enabled, and able to run the receiver app.
     */
    private fun onFilterRoute(route: MediaRouter.RouteInfo): Boolean {
        return route.deviceType == MediaRouter.RouteInfo.DEVICE_TYPE_TV
                && route.isEnabled && route.matchesSelector(mediaRouteSelector)
    }

    /**
     * Routes are re-read on each call rather than tracked through router callbacks.
     */
    fun getRoutesInfoAvailable(): ArrayList<MediaRouter.RouteInfo> {
        updateRouteList()
        return routesInfoAvailable
    }

    /**
     * Only selects the route; progress of the connection shows up through getCastState or a
     * CastStateListener.
     */
    fun connectTo(routeInfo: MediaRouter.RouteInfo) {
        mediaRouter?.selectRoute(routeInfo)
    }

    fun disconnect() {
        // true asks the receiver to stop casting as the session ends.
        sessionManager?.endCurrentSession(true)
    }

    /**
     * Skips the already-casting check, so the video is reloaded and initialPositionInMS is
     * applied.
     */
    fun restart(video: Video, initialPositionInMS: Long = 0) = castVideo(video, initialPositionInMS, true)

    /**
     * Load the selected item into the remote media player, or resume playback if it
     * is already being casted and not restarting.
     * @param video the post being casted
     * @param initialPositionInMS the initial position to start streaming the video from
     */
    fun castVideo(video: Video, initialPositionInMS: Long = 0, isRestarting: Boolean = false) {

        // The same video already loaded and not idle just resumes, ignoring initialPositionInMS.
        if (!isRestarting && isPostCasting(video)) {
            play()
            return
        }

        val mediaMetadata = MediaMetadata()
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, video.title)

        // Only a Post gets a subtitle; other videos carry a title and, if present, a thumbnail.
        if (video is Post) mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, video.description)
        video.thumbnailURL?.let{ mediaMetadata.addImage(WebImage(Uri.parse(it), THUMB_IMAGE_WIDTH, THUMB_IMAGE_HEIGHT)) }

        // The content id is the DASH link; isPostCasting compares against the same conversion, so
        // both must stay in step.
        val mediaInfo = MediaInfo.Builder(video.url?.getDashPlaybackLink())
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(DASH_CONTENT_TYPE)
            .setMetadata(mediaMetadata)
            .build()

        // Playback starts on its own once loaded, from initialPositionInMS (0 means the start).
        val mediaLoadOptions = MediaLoadOptions.Builder()
            .setAutoplay(true)
            .setPlayPosition(initialPositionInMS)
            .build()

        // Without a session the load is silently skipped.
        sessionManager?.currentCastSession?.remoteMediaClient?.load(mediaInfo, mediaLoadOptions)
    }

    val currentVideoURLPlaying: String?
    get() = sessionManager?.currentCastSession?.remoteMediaClient?.mediaInfo?.contentId

    /**
     * A null video gives false; a video whose link is still loaded but whose player is idle also
     * gives false.
     */
    fun isPostCasting(video: Video?): Boolean {
        return video?.let {
            return playerState != MediaStatus.PLAYER_STATE_IDLE
                    && currentVideoURLPlaying != null
                    && it.url != null
                    && currentVideoURLPlaying == it.url?.getDashPlaybackLink()
        } ?: false
    }

    val playerState: Int?
    get() = getRemoteMediaClient()?.mediaStatus?.playerState

    val streamPosition: Long
    get() = getRemoteMediaClient()?.approximateStreamPosition ?: 0L

    /**
     * Idle alone is not enough: the idle reason must be FINISHED, which separates a natural end
     * from other idle reasons.
     */
    val isFinished: Boolean
    get() = getRemoteMediaClient()?.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_IDLE
            && getRemoteMediaClient()?.mediaStatus?.idleReason == MediaStatus.IDLE_REASON_FINISHED

    val isPaused: Boolean
    get() =  getRemoteMediaClient()?.mediaStatus?.playerState == MediaStatus.PLAYER_STATE_PAUSED

    fun play() {
        getRemoteMediaClient()?.play()
    }
    
    fun pause() {
        getRemoteMediaClient()?.pause()
    }

    fun seekTo(positionInMS: Long) {
        val mediaSeekOptions = MediaSeekOptions.Builder()
            .setPosition(positionInMS)
            .build()
        getRemoteMediaClient()?.seek(mediaSeekOptions)
    }

    /**
     * Waits for buffering or playing, and for postCasting to be the loaded media when given; block
     * runs before the seek.
     */
    fun seekWhenReady(
        positionMS: Long,
        postCasting: Post?,
        block: (() -> Unit)? = null
    ) = doOnPlayerState(
        intArrayOf(MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_PLAYING),
        postCasting
    ) {
        block?.let { it() }
        seekTo(positionMS)
    }

    /**
     * Returns 0.0 when there is no session.
     */
    val volume: Double
    get() = sessionManager?.currentCastSession?.volume ?: 0.0

    /**
     * Setting the session volume can throw IOException, declared here for Java callers.
     */
    @Throws(IOException::class)
    fun setVolume(volume: Double) {
        sessionManager?.currentCastSession?.volume = volume
    }

    /**
     * Before setup the listener is dropped and never called.
     */
    fun addCastStateListener(listener: CastStateListener) {
        castContext?.addCastStateListener(listener)
    }

    fun removeCastStateListener(listener: CastStateListener) {
        castContext?.removeCastStateListener(listener)
    }

    /**
     * Bound to the remote media client of the session current at this moment; a later session
     * needs a new registration.
     */
    fun addCastProgressUpdateListener(listener: RemoteMediaClient.ProgressListener) {
        getRemoteMediaClient()?.addProgressListener(listener, PROGRESS_TIMER_INTERVAL_MS)
    }


    fun removeCastProgressUpdateListener(listener: RemoteMediaClient.ProgressListener) {
        getRemoteMediaClient()?.removeProgressListener(listener)
    }


    fun registerCastRemoteMediaCallback(callback: RemoteMediaClient.Callback) {
        getRemoteMediaClient()?.registerCallback(callback)
    }

    fun unregisterCastRemoteMediaCallback(callback: RemoteMediaClient.Callback) {
        getRemoteMediaClient()?.unregisterCallback(callback)
    }

    /**
     * block runs at most once: immediately if the state already matches, otherwise on the first
     * matching status update.
     */
    fun doOnPlayerState(
        states: IntArray,
        postCasting: Post? = null,
        block: () -> Unit
    ) {
        // With no post given, any loaded media qualifies.
        fun isPostCastingSelected() = postCasting?.let{ isPostCasting(it) } ?: true
        // Non-null only when both checks pass; e.g. states [BUFFERING, PLAYING] with the player
        // PAUSED gives null, so the call waits.
        fun getPlayerStateSelected() = playerState?.takeIf {
            it in states
        }?.takeIf {
            isPostCastingSelected()
        }

        // Immediate path: block runs on the caller's thread and no callback is registered.
        getPlayerStateSelected()?.let {
            block()
            return
        }

        // With no remote media client the callback isn't registered, so block never runs.
        registerCastRemoteMediaCallback(object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                getPlayerStateSelected()?.let {
                    // Unregistering before block keeps it to one run even if block causes more
                    // status updates.
                    unregisterCastRemoteMediaCallback(this)
                    block()
                }
            }
        })
    }
}
