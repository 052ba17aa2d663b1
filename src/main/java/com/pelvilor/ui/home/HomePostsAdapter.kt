/*
 * Shows a paged feed of StickyItem rows (section headers, posts and a trailing loader row) and
 * plays a muted preview of a post's video on request. The adapter keeps its own
 * AsyncPagedListDiffer in place of the base class's and reads item counts and items from it,
 * adding one footer row after the differ's items while any are loaded. New paged lists reach that
 * differ either at once or later through a weak PagedList callback. HomePostViewHolder owns a
 * PlayerWrapper per bind: playPreview and stopPreview toggle a shouldPlayPreview flag that every
 * async step checks before changing playback or the UI.
 */
package com.pelvilor.ui.home

import android.view.View
import android.view.ViewGroup
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.pelvilor.R
import com.pelvilor.data.model.Post
import com.pelvilor.databinding.HomePostHeaderItemBinding
import com.pelvilor.databinding.HomePostItemBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut
import com.pelvilor.extension.formattedSecondsDuration
import com.pelvilor.extension.formattedSecondsElapsedTime
import com.pelvilor.extension.getColorFromAttr
import com.pelvilor.extension.getPositionInWindow
import com.pelvilor.extension.inflate
import com.pelvilor.extension.load
import com.pelvilor.extension.toSeconds
import com.pelvilor.player.PlayerWrapper
import com.pelvilor.player.ProgressUpdateListener
import com.pelvilor.player.RecountPlayer
import com.pelvilor.ui.common.StickyHeaderInterface
import com.pelvilor.ui.common.StickyItem
import com.pelvilor.ui.common.StickyItemType
import com.pelvilor.utils.ViewProperties

/**
 * Row clicks reach onClickListener with the tapped post and the player view's size and window
 * position; the StickyHeaderInterface methods let a pinned header be found and filled for any
 * scroll position.
 */
class HomePostsAdapter(val onClickListener: (Post, ViewProperties) -> Unit) :
    PagedListAdapter<StickyItem, RecyclerView.ViewHolder>(diffCallback),
    StickyHeaderInterface {

    /**
     * Latest list given to submitList, which may not yet be the list the differ shows.
     */
    private var currentPageList: PagedList<StickyItem>? = null
    private val asyncDiffer = AsyncPagedListDiffer(this, diffCallback)
    /**
     * Listens on a stored list that was not handed to the differ; the first insert submits it and
     * then unregisters, so each stored list is submitted this way at most once.
     */
    private var updateCallback: PagedList.Callback = object : PagedList.Callback() {
        override fun onInserted(position: Int, count: Int) {
            asyncDiffer.submitList(currentPageList) // run the diff algorithm that will search for the added items
            currentPageList?.removeWeakCallback(this)
        }

        override fun onChanged(position: Int, count: Int) {
            // do nothing
        }

        override fun onRemoved(position: Int, count: Int) {
            // do nothing
        }
    }
    /**
     * Only a wish: hasFooter also requires the differ to hold items.
     */
    private var showFooter = true

    /**
     * Any view type other than HEADER or ITEM gets the loader footer holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            StickyItemType.HEADER.ordinal -> {
                HomePostHeaderViewHolder(parent.inflate(R.layout.home_post_header_item))
            }
            StickyItemType.ITEM.ordinal -> {
                HomePostViewHolder(parent.inflate(R.layout.home_post_item)) { position, playerViewProperties ->
                    // A row being moved (NO_POSITION) or a placeholder opens nothing.
                    if (position != RecyclerView.NO_POSITION) (getItem(position) as? HomePostStickyItem)?.also {
                        onClickListener(it.post, playerViewProperties)
                    }
                }
            }
            else -> HomePostFooterViewHolder(parent.inflate(R.layout.footer_loader_item))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomePostViewHolder) {
            holder.bind((getItem(position) as? HomePostStickyItem)?.post)
        } else if (holder is HomePostHeaderViewHolder) {
            holder.bind((getItem(position) as? HomePostHeaderStickyItem)?.title)
        }
    }

    /**
     * With 10 items in the differ and the footer shown this is 11; with 0 items it is 0, since
     * hasFooter is then false.
     */
    override fun getItemCount(): Int = asyncDiffer.itemCount + if (hasFooter()) 1 else 0

    /**
     * Positions at or beyond the differ's count map to the footer: with 10 items, position 10
     * returns HomePostFooterStickyItem.
     */
    override fun getItem(position: Int): StickyItem? =
        if (position >= asyncDiffer.itemCount) {
            HomePostFooterStickyItem
        } else {
            asyncDiffer.getItem(position)
        }

    /**
     * The differ gets a list directly on the first submit, or when it already holds loaded items.
     * Other lists are stored and observed, and reach the differ only once they report inserted
     * items, so a list that is still empty is not shown in place of the current one.
     */
    override fun submitList(pagedList: PagedList<StickyItem>?) {
        // differ is being set the 1st time adapter is submitted with a list, or with a loaded one
        if (currentPageList == null || (pagedList?.loadedCount ?: 0) > 0) {
            asyncDiffer.submitList(pagedList)
        }
        // The reference is replaced even when the differ kept the old list, so updateCallback
        // later submits this newer one.
        currentPageList = pagedList
        currentPageList?.addWeakCallback(null, updateCallback) // observe for any update in the data
    }

    override fun getItemViewType(position: Int): Int {
        // A null item, such as a paging placeholder, takes the footer item's type and so gets the
        // loader holder.
        return (getItem(position)?.type ?: HomePostFooterStickyItem.type).ordinal
    }

    /**
     * Walks back from the item itself: for item 5 with a header at 2, positions 5, 4, 3 and 2 are
     * checked and 2 is returned; NO_POSITION when no header precedes it.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int =
        (itemPosition downTo 0).firstOrNull { isHeader(it) } ?: RecyclerView.NO_POSITION

    /**
     * The pinned header's title is cleared when there is no header position, and the returned
     * false reports that nothing was bound.
     */
    override fun bindHeaderData(header: View, headerPosition: Int): Boolean {
        HomePostHeaderItemBinding.bind(header).title.text =
            (headerPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { getItem(it) } as? HomePostHeaderStickyItem)?.title
        return headerPosition != RecyclerView.NO_POSITION
    }

    /**
     * Negative positions, including NO_POSITION, are never headers.
     */
    override fun isHeader(itemPosition: Int) =
        itemPosition >= 0 && getItem(itemPosition)?.type === StickyItemType.HEADER

    /**
     * The footer's index is always asyncDiffer.itemCount. With 10 items, turning the footer off
     * removes row 10 and turning it on inserts row 10; when visibility does not change, row 10 is
     * refreshed.
     */
    fun setFooterState(state: Boolean) {
        val hadFooter = hasFooter()
        showFooter = state
        when {
            hadFooter && !hasFooter() -> notifyItemRemoved(asyncDiffer.itemCount)
            !hadFooter && hasFooter() -> notifyItemInserted(asyncDiffer.itemCount)
            else -> notifyItemChanged(asyncDiffer.itemCount)
        }
    }

    /**
     * An empty list shows no loader row, whatever showFooter holds.
     */
    private fun hasFooter(): Boolean {
        return showFooter && asyncDiffer.itemCount > 0
    }

    override fun getHeaderLayout(headerPosition: Int): Int = R.layout.home_post_header_item

    companion object {

        /**
         * Items match only by equality, so an edited item counts as a removal plus an insertion
         * unless its equals ignores the edit.
         */
        val diffCallback = object : DiffUtil.ItemCallback<StickyItem>() {
            override fun areItemsTheSame(oldItem: StickyItem, newItem: StickyItem): Boolean {
                return oldItem == newItem
            }

            // Posts compare by their post and headers by their title; a post never matches a
            // header.
            override fun areContentsTheSame(oldItem: StickyItem, newItem: StickyItem): Boolean {
                return when {
                    oldItem is HomePostStickyItem -> newItem is HomePostStickyItem &&
                        oldItem.post == newItem.post
                    else -> newItem is HomePostHeaderStickyItem &&
                        (oldItem as HomePostHeaderStickyItem).title == newItem.title
                }
            }
        }
    }

    /**
     * Reports clicks by adapter position so the adapter can look up the current post; the preview
     * plays on a view attached to this holder's PlayerWrapper.
     */
    class HomePostViewHolder(view: View, onClickListener: (Int, ViewProperties) -> Unit) :
        RecyclerView.ViewHolder(view) {

        val viewBinding = HomePostItemBinding.bind(itemView)

        private var post: Post? = null
        /**
         * Made anew on each non-null bind, so a preview always uses the player for the post bound
         * last.
         */
        private var playerWrapper: PlayerWrapper? = null
        private var listener: HomePostAdapterPreviewListener? = null
        /**
         * Guards playPreview and stopPreview against repeated calls and is checked again in the
         * ready and progress callbacks, so a preview stopped early neither starts nor reports.
         */
        private var shouldPlayPreview = false
        private val previewProgressUpdateListener = PreviewProgressUpdateListener()
        /**
         * Kept as a field so stopPreview can cancel the same pending post.
         */
        private val updateUIPlayingRunnable = Runnable { updateUI(true) }

        val currentVideoURL: String?
            get() = post?.videoURL

        init {
            itemView.setOnClickListener {
                // Blocks further taps for one second so a double tap opens the post only once.
                itemView.isEnabled = false
                itemView.postDelayed({ itemView.isEnabled = true }, 1000)
                val positionInWindow = itemView.getPositionInWindow()
                onClickListener(
                    adapterPosition,
                    ViewProperties(
                        this.viewBinding.recountPlayer.height,
                        this.viewBinding.recountPlayer.width,
                        positionInWindow.x,
                        positionInWindow.y
                    )
                )
            }
            // The thumbnail stays visible while loading, so the buffering indicator is hidden.
            viewBinding.recountPlayer.shouldShowBuffering = false
        }

        /**
         * Playing fades out the thumbnail and duration and fades in the animated equalizer;
         * stopped does the reverse. When not animated the fades use a duration of 0.
         */
        private fun updateUI(isPlayingPreview: Boolean, animated: Boolean = true) {
            val viewsToHide: MutableList<View> =
                arrayListOf(viewBinding.thumbnail, viewBinding.videoDuration)
            val viewsToShow: MutableList<View> = arrayListOf(viewBinding.equalizerView)
            val duration = if (animated) ANIMATION_DURATION else 0

            if (isPlayingPreview) {
                viewsToHide.forEach { it.fadeOut(duration) }
                viewsToShow.forEach { it.fadeIn(duration) }
                viewBinding.equalizerView.animateBars()
            } else {
                viewsToHide.forEach { it.fadeIn(duration) }
                viewsToShow.forEach { it.fadeOut(duration) }
                viewBinding.equalizerView.stopBars()
            }
        }

        /**
         * A null post leaves the previous post, player and texts in place.
         */
        fun bind(post: Post?) {
            if (post != null) {
                this.post = post
                playerWrapper =
                    PlayerWrapper(this.viewBinding.root.context, this.post?.videoURL.orEmpty(), null)

                RecountPlayer.resetAudioFocusRequest()
                this.viewBinding.videoDuration.text =
                    this.post?.videoDuration?.formattedSecondsDuration()
                this.viewBinding.thumbnail.load(this.post?.thumbnailURL)
                this.viewBinding.thumbnail.setBackgroundColor(
                    this.viewBinding.thumbnail.context.getColorFromAttr(
                        R.attr.thumbnailBackgroundColor
                    )
                )
                this.viewBinding.postTitle.text = this.post?.title
                // Joins the uppercased show title and the elapsed time since publishing, separated
                // by " - ".
                this.viewBinding.showTitle.text =
                    "${this.post?.show?.title?.uppercase()} - ${this.post?.publishedAt?.formattedSecondsElapsedTime()}"
            }
        }

        fun addListener(listener: HomePostAdapterPreviewListener) {
            this.listener = listener
        }

        fun removeListener() {
            this.listener = null
        }

        /**
         * Attaches the player, loads the URL and mutes it, then waits for the ready state. Nothing
         * happens if no post or player is bound yet, but shouldPlayPreview is still set.
         */
        fun playPreview() {
            if (shouldPlayPreview) {
                return
            }

            shouldPlayPreview = true
            val videoURL = post?.videoURL
            videoURL?.let {
                playerWrapper?.let { playerWrapper ->
                    viewBinding.recountPlayer.player = playerWrapper
                    playerWrapper.loadVideo(videoURL)
                    playerWrapper.mute()
                    // The flag is checked again here because stopPreview may run before the player
                    // becomes ready.
                    playerWrapper.doOnState(intArrayOf(Player.STATE_READY)) {
                        // onReady
                        if (shouldPlayPreview) {
                            play()
                            recountPlayerObserver.addProgressUpdateListener(previewProgressUpdateListener)
                            viewBinding.root.postDelayed(
                                updateUIPlayingRunnable,
                                PLAY_PREVIEW_DELAY
                            )
                        }
                    }
                }
            }
        }

        /**
         * Undoes playPreview in reverse: cancels the pending UI switch, detaches the player view,
         * drops the progress listener and restores the thumbnail.
         */
        fun stopPreview(shouldStopPlayback: Boolean, withDelay: Boolean, animated: Boolean) {
            if (shouldPlayPreview.not()) {
                return
            }

            shouldPlayPreview = false
            // Without this, a pending switch could show the equalizer after the preview was
            // stopped.
            viewBinding.root.removeCallbacks(updateUIPlayingRunnable)
            viewBinding.recountPlayer.player = null
            playerWrapper?.recountPlayerObserver?.removeProgressUpdateListener(
                previewProgressUpdateListener
            )
            updateUI(false, animated)
            // With withDelay the stop waits ANIMATION_DURATION (300 ms), the length of the
            // animated fade back to the thumbnail.
            viewBinding.root.postDelayed(
                {
                    if (shouldStopPlayback) {
                        playerWrapper?.stopPlayback()
                    }
                },
                if (withDelay) {
                    ANIMATION_DURATION
                } else {
                    0
                }
            )
        }

        /**
         * Once playback reaches 15 seconds, it calls onPreviewFinished on each further update
         * until the preview is stopped or the listener removed.
         */
        private inner class PreviewProgressUpdateListener : ProgressUpdateListener {
            override fun onProgressUpdate(position: Long, bufferedPosition: Long) {
                if (shouldPlayPreview) {
                    if (position.toSeconds() >= PREVIEW_DURATION_LIMIT_IN_SECONDS) {
                        listener?.onPreviewFinished()
                    }
                }
            }
        }

        companion object {
            // delay before switching the UI to the playing state once the preview is ready
            const val PLAY_PREVIEW_DELAY = 100L
            /**
             * Compared with the player position converted by toSeconds.
             */
            const val PREVIEW_DURATION_LIMIT_IN_SECONDS = 15
            const val ANIMATION_DURATION = 300L
        }
    }

    // shows loader when items are being fetched
    inner class HomePostFooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class HomePostHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val viewBinding: HomePostHeaderItemBinding = HomePostHeaderItemBinding.bind(
            itemView
        )

        fun bind(title: String?) {
            viewBinding.title.text = title
        }
    }
}
