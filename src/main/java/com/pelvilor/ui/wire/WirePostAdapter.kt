/*
 * Feeds a RecyclerView with video posts split by sticky headers and led by a footer row, and runs
 * a preview player inside each post row, muted by default. submitList reshapes the incoming list
 * before an AsyncListDiffer computes updates, and the StickyHeaderInterface methods read that same
 * current list to find and bind the pinned header. Each post holder is an inner class, so all
 * holders share the adapter's isMuted flag and play listener. A post moves from dimmed to
 * highlighted through setHighlightState; its video is fetched with prepareVideo, started with
 * play, and released with holdPlayBack, stopPlayback or destroyPlayer, and analytics events fire
 * once per start, halfway point and finish.
 */
package com.pelvilor.ui.wire

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.offline.DownloadRequest
import com.pelvilor.R
import com.pelvilor.analytics.AnalyticsHelper
import com.pelvilor.analytics.LiveVideoEvent
import com.pelvilor.data.model.LiveVideo
import com.pelvilor.databinding.HomePostHeaderItemBinding
import com.pelvilor.databinding.WirePostItemBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.extension.formattedMillisecondsDuration
import com.pelvilor.extension.formattedSecondsDuration
import com.pelvilor.extension.getColorFromAttr
import com.pelvilor.extension.getPositionInWindow
import com.pelvilor.extension.inflate
import com.pelvilor.extension.load
import com.pelvilor.extension.toDayHour
import com.pelvilor.extension.toMilliseconds
import com.pelvilor.player.ExoplayerDownloadManager
import com.pelvilor.player.PlaybackStatus
import com.pelvilor.player.PlayerWrapper
import com.pelvilor.player.ProgressUpdateListener
import com.pelvilor.player.RecountPlayer
import com.pelvilor.player.VideoPlayerListener
import com.pelvilor.ui.common.StickyHeaderInterface
import com.pelvilor.ui.common.StickyItem
import com.pelvilor.ui.common.StickyItemType
import com.pelvilor.ui.wire.WirePostAdapter.WirePostSticky.WirePostStickyFooter
import com.pelvilor.ui.wire.WirePostAdapter.WirePostSticky.WirePostStickyHeader
import com.pelvilor.ui.wire.WirePostAdapter.WirePostSticky.WirePostStickyItem
import com.pelvilor.utils.ThemeManager
import com.pelvilor.utils.ThemeState
import com.pelvilor.utils.VideoStatus
import com.pelvilor.utils.ViewProperties

/**
 * All four callbacks default to no-ops; the three lambdas are handed to each post holder when it
 * is created, while wirePostPlayListener reaches a holder only through addPlayListener.
 */
class WirePostAdapter(
    private val wirePostPlayListener: WirePostPlayListener? = null,
    private val onShareClick: (LiveVideo) -> Unit = { },
    private val onUnmuteClick: () -> Unit = { },
    private val onClipSelected: (LiveVideo, ViewProperties) -> Unit = { _, _ -> },
) : RecyclerView.Adapter<ViewHolder>(), StickyHeaderInterface {

    companion object {
        /**
         * Length in milliseconds of the alpha fade between highlight states; a duration of zero is
         * used instead when no animation is asked for.
         */
        private const val ANIMATION_DURATION: Long = 250
        /**
         * Alpha of a dimmed post in the light theme; a highlighted post fades to full alpha 1.
         */
        private const val ITEM_ALPHA_LIGHT = 0.7f
        private const val ITEM_ALPHA_DARK = 0.5f
    }
    // region Members

    private val diffCallback = object : DiffUtil.ItemCallback<StickyItem>() {
        // Rows match when their LiveVideo values are equal; contents are compared by video id
        // alone. The single footer object matches only itself.
        override fun areItemsTheSame(oldItem: StickyItem, newItem: StickyItem): Boolean {
            return when (oldItem) {
                is WirePostStickyItem -> {
                    if (newItem !is WirePostStickyItem) return false
                    oldItem.liveVideo == newItem.liveVideo
                }
                is WirePostStickyHeader -> {
                    if (newItem !is WirePostStickyHeader) return false
                    oldItem.title == newItem.title
                }
                else -> {
                    oldItem === newItem
                }
            }
        }

        // The footer case returns true, since the footer carries no data that could change.
        override fun areContentsTheSame(oldItem: StickyItem, newItem: StickyItem): Boolean {
            return when (oldItem) {
                is WirePostStickyItem -> {
                    if (newItem !is WirePostStickyItem) return false
                    oldItem.liveVideo.id == newItem.liveVideo.id
                }
                is WirePostStickyHeader -> {
                    if (newItem !is WirePostStickyHeader) return false
                    oldItem.title == newItem.title
                }
                else -> {
                    true
                }
            }
        }
    }

    // The differ compares lists off the main thread and then posts insert, remove, move and change
    // events to this adapter; currentList below is its latest committed list.
    private val asyncDiffer = AsyncListDiffer(this, diffCallback)

    private val currentList: List<StickyItem>
        get() = asyncDiffer.currentList

    // Adapter-wide mute flag, read by every post holder when it plays, toggles the unmute button
    // or sends analytics; a holder's mute and unmute write it, so changing it through one row
    // affects all rows.
    var isMuted = true

    // Header taken off the end of the last submitted list; bindHeaderData falls back to its title
    // when no header lies at or after the given position.
    private var topHeader: WirePostStickyHeader? = null

    // endregion

    // region Overrides

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // View types are StickyItemType ordinals from getItemViewType; any value other than HEADER
        // or ITEM, FOOTER included, builds a footer holder.
        return when (viewType) {
            StickyItemType.HEADER.ordinal -> {
                WirePostHeaderViewHolder(
                    parent.inflate(R.layout.home_post_header_item),
                )
            }
            StickyItemType.ITEM.ordinal -> {
                WirePostItemViewHolder(
                    parent.inflate(R.layout.wire_post_item),
                    onShareClick,
                    onUnmuteClick,
                    onClipSelected,
                )
            }
            else -> {
                WirePostFooterViewHolder(
                    parent.inflate(R.layout.wire_post_footer),
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The safe casts give null if a holder type and the item at that position ever disagree; a
        // post holder given null clears its stored video and leaves its views as they were.
        when (holder) {
            is WirePostHeaderViewHolder -> {
                holder.bind((getItem(position) as? WirePostStickyHeader)?.title)
            }
            is WirePostItemViewHolder -> {
                holder.bind((getItem(position) as? WirePostStickyItem)?.liveVideo)
            }
            is WirePostFooterViewHolder -> {
                holder.bind()
            }
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        (holder as? WirePostItemViewHolder)?.setPlayListener()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? WirePostItemViewHolder)?.let {
            // The reset is posted to the item view's queue, so it runs after the detach callback
            // returns; it dims the row without animation and then releases its download and
            // player.
            it.itemView.post {
                it.setHighlightState(WirePostHighlightState.NOT_HIGHLIGHTED, false)
                it.destroyPlayer()
            }
        }
    }

    // Reads the type of the item in the current list, so the position must be within range.
    override fun getItemViewType(position: Int): Int = getItem(position).type.ordinal

    // The header for an item is the first header at or after its position, not before it. The scan
    // runs up to itemCount inclusive, and isHeader rejects out-of-range positions. NO_POSITION means no
    // header follows, and bindHeaderData then uses topHeader.
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        (itemPosition..itemCount).map {
            if (isHeader(it)) return it
        }
        return RecyclerView.NO_POSITION
    }

    // A negative headerPosition, such as NO_POSITION, selects topHeader; when no title is found
    // the header view is left unchanged and false is returned.
    override fun bindHeaderData(header: View, headerPosition: Int): Boolean {
        val title = if (headerPosition >= 0) {
            (getItem(headerPosition) as? WirePostStickyHeader)?.title
        } else {
            topHeader?.title
        }
        title?.let {
            val binding = HomePostHeaderItemBinding.bind(header)
            binding.title.text = title
            return true
        }
        return false
    }

    override fun isHeader(itemPosition: Int): Boolean {
        // The range check comes first so getItem does not throw for the one-past-the-end position
        // that getHeaderPositionForItem probes.
        return itemPosition in 0.until(currentList.size) && getItem(itemPosition).type == StickyItemType.HEADER
    }

    override fun getHeaderLayout(headerPosition: Int): Int = R.layout.home_post_header_item

    // endregion

    // region List Methods

    fun submitList(newList: ArrayList<StickyItem>) {
        // An empty list is ignored, so the shown list stays as it was instead of being cleared.
        if (newList.isNotEmpty()) {
            // The caller's list is changed in place: a trailing header is removed and kept as
            // topHeader, and the footer is inserted at index 0. For example, [post A, post B,
            // header X] is submitted as [footer, post A, post B] with topHeader X.
            if (newList.last() is WirePostStickyHeader) {
                topHeader = newList.removeAt(newList.size - 1) as? WirePostStickyHeader
            }
            newList.add(0, WirePostStickyFooter)
            asyncDiffer.submitList(newList)
        }
    }

    private fun getItem(position: Int): StickyItem {
        return currentList[position]
    }

    // Returns -1 when no post has that id; headers and the footer never match.
    fun getItemPosition(itemId: String): Int {
        return currentList.indexOfFirst {
            it is WirePostStickyItem && it.liveVideo.id == itemId
        }
    }

    // endregion

    // region WirePostStickyType

    sealed class WirePostSticky {

        class WirePostStickyItem(val liveVideo: LiveVideo) : StickyItem {
            override val type: StickyItemType = StickyItemType.ITEM
        }

        class WirePostStickyHeader(val title: String) : StickyItem {
            override val type: StickyItemType = StickyItemType.HEADER
        }

        /**
         * A single object, so every submitted list holds the same footer instance, which the diff
         * matches by identity.
         */
        object WirePostStickyFooter : StickyItem {
            override val type: StickyItemType = StickyItemType.FOOTER
        }
    }

    // endregion

    // region Nested Classes

    class WirePostHeaderViewHolder(itemView: View) : ViewHolder(itemView) {

        private val viewBinding = HomePostHeaderItemBinding.bind(itemView)

        fun bind(title: String?) {
            viewBinding.title.text = title
        }
    }

    class WirePostFooterViewHolder(itemView: View) : ViewHolder(itemView) {

        fun bind() {
        }
    }

    // Inner so that it can read the adapter's isMuted flag and wirePostPlayListener.
    inner class WirePostItemViewHolder(
        itemView: View,
        private val onShareClick: (LiveVideo) -> Unit = { },
        private val onUnmuteClick: () -> Unit = { },
        private val onClipSelected: (LiveVideo, ViewProperties) -> Unit = { _, _ -> },
    ) : ViewHolder(itemView) {

        // region Members

        private val viewBinding = WirePostItemBinding.bind(itemView)

        // Created on first play through createPlayer and cleared only by destroyPlayer; null means
        // no player exists for this row.
        private var playerWrapper: PlayerWrapper? = null

        // Set to the adapter's listener by addPlayListener and cleared by holdPlayBack; finish and
        // highlight-request callbacks go through it, so they are dropped while it is null.
        var listener: WirePostPlayListener? = null

        var currentLiveVideo: LiveVideo? = null

        // Set by prepareVideo's download callback when the returned request's URI matches the
        // video URL; play turns it into a media source, and destroyPlayer removes the download.
        var downloadRequest: DownloadRequest? = null

        // Together with downloadRequest, this keeps prepareVideo from starting a second download
        // before destroyPlayer resets both.
        var wasPrepared: Boolean = false

        var highlightState = WirePostHighlightState.NOT_HIGHLIGHTED

        // Flags that limit each analytics event to one send per playback run; a start clears the
        // finished and halfway flags, and a finish clears the started and halfway flags.
        var videoStatus = VideoStatus(false, false, false)

        // endregion

        // region Listeners

        // The dark theme uses the dark item alpha
        private fun getNotHighLightedAlpha() = if (ThemeManager.getTheme(itemView.context) == ThemeState.DARK) {
            ITEM_ALPHA_DARK
        } else {
            ITEM_ALPHA_LIGHT
        }

        private val progressUpdateListener = PreviewProgressUpdateListener()

        private inner class PreviewProgressUpdateListener : ProgressUpdateListener {
            override fun onProgressUpdate(
                position: Long,
                bufferedPosition: Long,
            ) {
                // Progress ticks from a player whose tag is not this row's URL are ignored, so a
                // player loaded with another video cannot write its time here.
                if (playerWrapper?.currentTag?.toString() == currentLiveVideo?.url) {
                    // The label shows time left in milliseconds: for a 60000 ms video at position
                    // 30000, it shows 30000 ms, and the ratio 0.5 meets the threshold and sends
                    // the halfway event, once.
                    currentLiveVideo?.duration?.toMilliseconds()?.let { duration ->
                        viewBinding.currentTimePosition.text =
                            (duration - position).formattedMillisecondsDuration()
                        // Update analytics
                        val percentagePlayed = position.toFloat() / duration
                        if (!videoStatus.hasWatched50pct && percentagePlayed >= 0.5f) {
                            videoStatus.hasWatched50pct = true
                            currentLiveVideo?.let {
                                AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideo50pctEvent(isMuted, it))
                            }
                        }
                    }
                }
            }
        }
        private val videoPlayListener: VideoPlayerListener = object : VideoPlayerListener {
            // The start event is sent only if this run has not started yet; resetting the other
            // flags lets the halfway and finish events be counted again.
            override fun onVideoPlayerStarted() {
                updateUI(true)
                // Update analytics
                if (!videoStatus.started) {
                    videoStatus.apply {
                        started = true
                        finished = false
                        hasWatched50pct = false
                    }
                    currentLiveVideo?.let {
                        AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideoStartedEvent(isMuted, it))
                    }
                }
            }

            override fun onVideoPlayerFinished() {
                updateUI(false)
                // Reports this row's adapter position to the listener, if one is attached, before
                // the analytics check.
                listener?.onPlayFinishedAt(adapterPosition)
                // Update analytics
                if (!videoStatus.finished) {
                    videoStatus.apply {
                        started = false
                        finished = true
                        hasWatched50pct = false
                    }
                    currentLiveVideo?.let {
                        AnalyticsHelper.sendEvent(LiveVideoEvent.LiveVideoFinishedEvent(isMuted, it))
                    }
                }
            }

            override fun onVideoPlayerPlaybackStatusChanged(playbackStatus: PlaybackStatus) {
                // The screen is kept on in every status except IDLE and STOPPED, so loading and
                // paused count as well as playing.
                viewBinding.recountPlayer.keepScreenOn =
                    playbackStatus !in arrayOf(PlaybackStatus.IDLE, PlaybackStatus.STOPPED)
                when (playbackStatus) {
                    PlaybackStatus.LOADING -> viewBinding.timeProgress.cancelAnimations()
                    PlaybackStatus.PLAYING -> {
                        updateUI(true)
                    }
                    PlaybackStatus.PAUSED -> updateUI(false)
                    // STOPPED is handled as a finish, so it also restores the thumbnail, notifies
                    // the listener and sends the finish event if it was not already sent.
                    PlaybackStatus.STOPPED -> onVideoPlayerFinished()
                    else -> { }
                }
            }
        }

        // endregion

        // region Init

        init {

            // Each button disables itself for one second after a tap, so repeated taps in that
            // window are dropped.
            viewBinding.shareButton.setOnClickListener {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 1000)
                currentLiveVideo?.let { video ->
                    onShareClick(video)
                }
            }

            viewBinding.unmuteButton.setOnClickListener {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 1000)
                onUnmuteClick()
            }

            viewBinding.root.setOnClickListener {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 1000)
                // A tap on a dimmed post only asks the listener to highlight it; a tap on a
                // highlighted post passes the video with the player's height, width and window
                // position to onClipSelected.
                if (highlightState == WirePostHighlightState.NOT_HIGHLIGHTED) {
                    listener?.onRequestHighlightAt(adapterPosition)
                } else {
                    val xy = viewBinding.recountPlayer.getPositionInWindow()
                    val playerHeight = viewBinding.recountPlayer.height
                    val playerWidth = viewBinding.recountPlayer.width
                    currentLiveVideo?.let { liveVideo ->
                        onClipSelected(
                            liveVideo,
                            ViewProperties(playerHeight, playerWidth, xy.x, xy.y),
                        )
                    }
                }
            }
        }

        // endregion

        // region Private Methods

        private fun updateUI(isPlayingPreview: Boolean) {
            // True swaps the thumbnail for the player, starts the progress animation and shows the
            // remaining time; false reverses these steps. The unmute button is faded only while
            // muted, because unmute already hides it.
            isPlayingPreview.let {
                if (it) {
                    playTimeProgressAnimation()
                    viewBinding.thumbnail.visibility = View.GONE
                    viewBinding.currentTimePosition.fadeIn()
                    if (isMuted) {
                        viewBinding.unmuteButton.fadeIn()
                    }
                    // Subtitles are shown only while the adapter is muted.
                    viewBinding.recountPlayer.setSubtitleVisibility(isMuted)
                } else {
                    viewBinding.timeProgress.cancelAnimations()
                    viewBinding.thumbnail.fadeIn()
                    viewBinding.currentTimePosition.fadeOut()
                    if (isMuted) {
                        viewBinding.unmuteButton.fadeOut()
                    }
                }
            }
        }

        private fun startHighlightedState(
            withAnimation: Boolean = true,
        ) {
            // Fades to full alpha over ANIMATION_DURATION, or at once when withAnimation is false,
            // then restarts the progress bar from 0 with its indicator visible.
            viewBinding.container.animate().apply {
                alpha(1f)
                duration = if (withAnimation) ANIMATION_DURATION else 0
            }.start()
            viewBinding.timeProgress.apply {
                progress = 0f
                showIndicator()
            }
        }

        private fun startNotHighlightedState(
            withAnimation: Boolean = true,
        ) {
            // Dims to the theme's alpha, hides the progress indicator with a callback that resets
            // its animation, and turns subtitles off.
            viewBinding.container.animate().apply {
                alpha(getNotHighLightedAlpha())
                duration = if (withAnimation) ANIMATION_DURATION else 0
            }.start()
            viewBinding.timeProgress.apply {
                hideIndicator(false) {
                    resetAnimation()
                }
            }
            viewBinding.recountPlayer.setSubtitleVisibility(false)
        }

        // endregion

        // region Public Methods

        fun bind(liveVideo: LiveVideo?) {
            currentLiveVideo = liveVideo
            liveVideo ?: return
            // Each bind returns the row to the dimmed state by setting alpha directly, without a
            // fade; the player and download state are left untouched.
            highlightState = WirePostHighlightState.NOT_HIGHLIGHTED
            liveVideo.thumbnailURL?.let {
                viewBinding.thumbnail.apply {
                    load(it)
                    setBackgroundColor(context.getColorFromAttr(R.attr.thumbnailBackgroundColor))
                }
            }
            viewBinding.location.text = liveVideo.location
            viewBinding.title.text = liveVideo.title
            viewBinding.timeProgress.hideIndicator(false)
            viewBinding.time.text = liveVideo.publishedAt?.toDayHour()
            viewBinding.container.alpha = getNotHighLightedAlpha()
            // Shows the full duration, formatted from seconds, until playback starts writing the
            // remaining time.
            viewBinding.currentTimePosition.text =
                liveVideo.duration?.formattedSecondsDuration()
            viewBinding.recountPlayer.setSubtitleVisibility(false)
        }

        // Adds the player container's top, the normal spacing and the row's top, less the header
        // height, and tests for a non-negative sum. For example, 40 + 16 + (-100 - 56) = -100
        // gives false.
        fun isPlayerVisible() =
            viewBinding
                .playerContainer
                .top.toFloat()
                .plus(itemView.context.resources.getDimension(R.dimen.spacing_normal))
                .plus(
                    viewBinding.root.top - itemView.context.resources.getDimension(R.dimen.home_header_height),
                ) >= 0

        fun setHighlightState(
            highlightState: WirePostHighlightState,
            withAnimation: Boolean = true,
        ) {
            // The state is stored before the animation starts, so a tap during the fade already
            // sees the new state.
            this.highlightState = highlightState
            when (highlightState) {
                WirePostHighlightState.HIGHLIGHTED -> {
                    startHighlightedState(withAnimation)
                }
                WirePostHighlightState.NOT_HIGHLIGHTED -> {
                    startNotHighlightedState(withAnimation)
                }
            }
        }

        fun setPlayListener() {
            // Called from onViewAttachedToWindow to reattach the adapter's play listener.
            addPlayListener()
        }

        private fun createPlayer() {
            // Builds the wrapper for the current video URL, then reattaches the adapter's play
            // listener.
            playerWrapper = PlayerWrapper(
                viewBinding.root.context,
                currentLiveVideo?.url.orEmpty(),
                null,
                false,
            ).also {
                addPlayListener()
            }
        }

        fun destroyPlayer() {
            // Stops playback only when the row is still highlighted; the download, the prepared
            // flag and the wrapper are then all cleared, so the next play builds a new player and
            // the next prepareVideo downloads again.
            if (highlightState == WirePostHighlightState.HIGHLIGHTED) {
                stopPlayback()
            }
            ExoplayerDownloadManager.removeDownload(downloadRequest)
            downloadRequest = null
            wasPrepared = false
            playerWrapper?.onDestroyView()
            playerWrapper = null
        }

        fun updateCurrentTimeProgress() {
            // Sets the bar to the played fraction without animating; 15000 ms played of a 60000 ms
            // video gives 0.25. A missing player counts as position 0.
            currentLiveVideo?.duration?.toMilliseconds()?.let { videoDuration ->
                val currentPosition = playerWrapper?.currentPosition ?: 0L
                viewBinding.timeProgress.progress = (currentPosition.toFloat() / videoDuration)
            }
        }

        private fun playTimeProgressAnimation() {
            currentLiveVideo?.duration?.toMilliseconds()?.let { videoDuration ->
                val currentPosition = playerWrapper?.currentPosition ?: 0L
                viewBinding.timeProgress.apply {
                    progress = (currentPosition.toFloat() / videoDuration)
                    // Animates to the end over the remaining milliseconds; coerceAtLeast keeps the
                    // time at 0 if the position has passed the stored duration.
                    animateToEnd((videoDuration - currentPosition).coerceAtLeast(0L))
                    showIndicator()
                }
            }
        }

        private fun addPlayListener() {
            listener = wirePostPlayListener
        }

        private fun removePlayListener() {
            listener = null
        }

        fun holdPlayBack() {
            // Detaches the row from its player without stopping it: the listeners, view binding
            // and progress updates are removed, but the wrapper is kept and no stop call is made.
            removePlayListener()
            playerWrapper?.apply {
                removePlayerListener(videoPlayListener)
                removePlayerViewBind()
                recountPlayerObserver.removeProgressUpdateListener(progressUpdateListener)
            }
            viewBinding.recountPlayer.player = null
            viewBinding.timeProgress.cancelAnimations()
        }

        fun prepareVideo() {
            // The guard keeps a single download per prepare cycle; only destroyPlayer or a failed
            // result clears it.
            if (wasPrepared || downloadRequest != null) return
            currentLiveVideo?.url?.let { videoUrl ->
                ExoplayerDownloadManager.download(videoUrl) {
                    // A null result, or one whose URI differs from the requested URL, clears both
                    // values, so a later call can try again.
                    if (it?.uri?.toString() == videoUrl) {
                        downloadRequest = it
                        wasPrepared = true
                    } else {
                        downloadRequest = null
                        wasPrepared = false
                    }
                }
            }
        }

        fun play() {
            currentLiveVideo?.url?.let { videoUrl ->
                if (listener == null) {
                    addPlayListener()
                }
                // A player is created on the first play and reused after holdPlayBack or
                // stopPlayback, since both keep the wrapper.
                if (playerWrapper == null) {
                    createPlayer()
                }
                playerWrapper?.apply {
                    // When the wrapper already holds this video, the view is bound through the
                    // wrapper; otherwise the view is simply given the wrapper as its player.
                    if (currentTag == videoUrl) {
                        bindPlayerView(viewBinding.recountPlayer)
                    } else {
                        viewBinding.recountPlayer.player = this
                    }
                    // Uses the downloaded media source when prepareVideo has succeeded, and null
                    // otherwise.
                    loadVideo(
                        videoUrl,
                        downloadRequest?.let { ExoplayerDownloadManager.getMediaSource(it) },
                    )
                    // Follows the adapter-wide flag: the audio focus request is reset while muted
                    // and enabled when sound is on.
                    if (this@WirePostAdapter.isMuted) {
                        mute()
                        RecountPlayer.resetAudioFocusRequest()
                    } else {
                        unMute()
                        RecountPlayer.enableAudioFocusRequest()
                    }
                    RecountPlayer.setIsSubtitlesEnabled(true)
                    viewBinding.recountPlayer.setSubtitleVisibility(this@WirePostAdapter.isMuted)
                    addPlayerListener(videoPlayListener)
                    // Playback and the progress timer start only once the player reaches
                    // STATE_READY.
                    doOnState(intArrayOf(Player.STATE_READY)) {
                        this.play()
                        this.recountPlayerObserver.startProgressTimer()
                    }
                    recountPlayerObserver.addProgressUpdateListener(progressUpdateListener)
                    // For a video this wrapper already holds, a STOPPED player is replayed with
                    // its progress bar reset, and a PLAYING one just has its UI refreshed to the
                    // playing state.
                    if (currentTag == videoUrl) {
                        when (recountPlayerObserver.state.playbackStatus) {
                            PlaybackStatus.STOPPED -> {
                                videoPlayListener.onVideoPlayerPlaybackStatusChanged(PlaybackStatus.PLAYING)
                                viewBinding.timeProgress.resetAnimation()
                                replay()
                            }
                            PlaybackStatus.PLAYING -> {
                                videoPlayListener.onVideoPlayerPlaybackStatusChanged(PlaybackStatus.PLAYING)
                            }
                            else -> { }
                        }
                    }
                }
            }
        }

        fun stopPlayback() {
            // Unlike holdPlayBack, this stops the wrapper and resets the started and halfway
            // flags, so the next run sends a new start event; the wrapper and the play listener
            // are both kept.
            viewBinding.recountPlayer.player = null
            videoStatus.apply {
                started = false
                hasWatched50pct = false
            }
            playerWrapper?.apply {
                removePlayerViewBind()
                stopPlayback()
                recountPlayerObserver.removeProgressUpdateListener(progressUpdateListener)
            }
        }

        fun mute() {
            // Writes the adapter-wide flag, so every row plays muted from its next play call; only
            // this row's player and button change now.
            isMuted = true
            viewBinding.unmuteButton.visibility = View.VISIBLE
            playerWrapper?.mute()
            RecountPlayer.resetAudioFocusRequest()
            viewBinding.recountPlayer.setSubtitleVisibility(true)
        }

        fun unmute() {
            // Mirrors mute: it clears the shared flag, hides the unmute button, enables the audio
            // focus request and turns subtitles off.
            isMuted = false
            viewBinding.unmuteButton.visibility = View.GONE
            playerWrapper?.unMute()
            RecountPlayer.enableAudioFocusRequest()
            viewBinding.recountPlayer.setSubtitleVisibility(false)
        }

        // endregion
    }

    // Both callbacks have empty default bodies, so an implementer overrides only what it needs;
    // positions come from adapterPosition and can be NO_POSITION.
    interface WirePostPlayListener {
        fun onPlayFinishedAt(position: Int) {}

        fun onRequestHighlightAt(position: Int) {}
    }

    // A holder starts NOT_HIGHLIGHTED, and each bind with a video and each detach return it there.
    enum class WirePostHighlightState {
        HIGHLIGHTED,
        NOT_HIGHLIGHTED,
    }

    // endregion
}
