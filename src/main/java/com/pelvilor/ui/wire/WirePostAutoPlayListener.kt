/*
 * Decides which wire post in a RecyclerView plays video and moves that choice as the list scrolls.
 * Scroll callbacks use autoHighlight, which scans visible items from the last one up for a holder
 * whose player is visible. playHighlightedView then stops the old holder, plays and highlights the
 * new one, and prepares up to two attached posts at lower positions. The adapter's callbacks only
 * stop playback and scroll; the scroll callbacks then choose what plays next. A fast fling stops
 * playback and suspends onScrolled selection until the list goes idle; currentWirePostPlaying and
 * isScrollHighlightEnabled are the shared state.
 */
package com.pelvilor.ui.wire

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvilor.ui.common.SnappingLinearLayoutManager
import com.pelvilor.utils.VideoStatus
import com.pelvilor.utils.wrap
import java.lang.ref.WeakReference
import kotlin.math.abs

// Holds the RecyclerView only through a WeakReference
class WirePostAutoPlayListener(recyclerView: RecyclerView)
    : RecyclerView.OnScrollListener(), WirePostAdapter.WirePostPlayListener {

    /**
     * When false, playHighlightedView returns at once, but stop, pause and mute still act on the
     * current holder.
     */
    var isAutoplayEnabled = true

    /**
     * Written only in init; the getter yields null once the view is collected or if it is not a
     * RecyclerView.
     */
    private var recyclerViewWrapper: WeakReference<View>? = null
    private val recyclerView: RecyclerView?
        get() = recyclerViewWrapper?.get() as? RecyclerView
    /**
     * The one holder this class has marked HIGHLIGHTED; null means nothing plays. Each switch
     * stops it first, so only one holder is highlighted at a time.
     */
    private var currentWirePostPlaying: WirePostAdapter.WirePostItemViewHolder? = null

    val currentHighlightVideoStatus: VideoStatus?
        get() = currentWirePostPlaying?.videoStatus

    /**
     * Set to false by a fast fling and back to true on idle; onScrollStateChanged selects
     * regardless of it.
     */
    private var isScrollHighlightEnabled = true

    init {
        recyclerViewWrapper = recyclerView.wrap()
        // Must follow the assignment above, because setFlyingListener reaches the RecyclerView
        // through the weak reference.
        setFlyingListener()
    }

    /**
     * A new holder replaces the current one: the old one is stopped, then the new one is played,
     * highlighted and its neighbours prepared. The same holder is only resumed and its progress
     * refreshed. Example: playing 5, scan finds 3, so 5 stops, 3 plays, and 2 and 1 are prepared
     * if attached. A null result stops the current one and plays nothing.
     */
    @Synchronized
    fun playHighlightedView(wirePostViewHolderHighlighted: WirePostAdapter.WirePostItemViewHolder? = null) {
        if (!isAutoplayEnabled) return

        val viewHolderHighlighted = wirePostViewHolderHighlighted
            ?: findHighlightedWirePostViewHolder()

        if (viewHolderHighlighted != currentWirePostPlaying) {

            stopCurrentHighlight()

            currentWirePostPlaying = viewHolderHighlighted
            currentWirePostPlaying?.let { playingWirePost ->
                playingWirePost.play()
                playingWirePost.setHighlightState(WirePostAdapter.WirePostHighlightState.HIGHLIGHTED)
                prepareNeighborhoodPosts(2)
            }
        }
        else {
            currentWirePostPlaying?.apply {
                play()
                updateCurrentTimeProgress()
            }
        }
    }

    @Synchronized
    fun stopCurrentHighlight() {
        currentWirePostPlaying?.apply {
            stopPlayback()
            setHighlightState(WirePostAdapter.WirePostHighlightState.NOT_HIGHLIGHTED)
        }

        currentWirePostPlaying = null
    }

    @Synchronized
    fun pauseCurrentHighlight() {
        currentWirePostPlaying?.holdPlayBack()
    }

    fun muteCurrentHighlight() {
        currentWirePostPlaying?.mute()
    }

    fun unmuteCurrentHighlight() {
        currentWirePostPlaying?.unmute()
    }

    fun clearHighlight() {
        // Kept before stopCurrentHighlight clears the field, so its player is destroyed.
        val wirePostPlaying = currentWirePostPlaying
        stopCurrentHighlight()
        wirePostPlaying?.destroyPlayer()
    }

    // PRIVATE

    private fun scrollToPosition(position: Int) {
        (recyclerView?.layoutManager as? SnappingLinearLayoutManager)?.apply {
            // The snapping manager's own smooth scroll is preferred; the elvis falls back to the
            // plain RecyclerView scroll only when the cast fails.
            smoothScrollToPosition(recyclerView, null, position)
        } ?: recyclerView?.smoothScrollToPosition(position)
    }

    /**
     * Because the walk runs from the last visible position down, the lowest visible item with a
     * visible player wins. Null is returned when there is no RecyclerView, the manager is not a
     * LinearLayoutManager, or nothing qualifies.
     */
    private fun findHighlightedWirePostViewHolder(): WirePostAdapter.WirePostItemViewHolder? {
        (recyclerView?.layoutManager as? LinearLayoutManager)?.apply {
            // find playable one
            var viewHolderHighlighted: WirePostAdapter.WirePostItemViewHolder?

            val from = findFirstVisibleItemPosition()
            var at = findLastVisibleItemPosition()

            while (at >= from) { // going from the BOTTOM UP

                // Positions without an attached view give no view and are skipped.
                findViewByPosition(at).wrap()?.get()?.apply {
                    recyclerView?.getChildViewHolder(this)?.let { viewHolder ->
                        viewHolderHighlighted = viewHolder as? WirePostAdapter.WirePostItemViewHolder

                        if (viewHolderHighlighted?.isPlayerVisible() == true) {
                            return viewHolderHighlighted
                        }
                    }
                }
                at--
            }
            return null
        }
        return null
    }

    /**
     * Collects wire post holders from startPosition down to 0 in decreasing order and stops once
     * distance are found. Example: start 4, distance 2, with holders attached at 4 and 3, gives
     * [4, 3]. Only attached views count, so fewer may return, and a negative start returns an
     * empty list.
     */
    private fun findNextPosts(startPosition: Int, distance: Int = 1):
            List<WirePostAdapter.WirePostItemViewHolder> {
        val result = mutableListOf<WirePostAdapter.WirePostItemViewHolder>()

        (recyclerView?.layoutManager as? LinearLayoutManager)?.apply {
            var viewHolderHighlighted: WirePostAdapter.WirePostItemViewHolder?

            var at = startPosition

            while (at >= 0) { // going from the BOTTOM UP

                findViewByPosition(at).wrap()?.let { viewWrapper ->
                    viewWrapper.get()?.let { view ->

                        recyclerView?.getChildViewHolder(view)?.let { viewHolder ->
                            viewHolderHighlighted = viewHolder as? WirePostAdapter.WirePostItemViewHolder

                            viewHolderHighlighted?.let { highlightedViewHolder ->
                                result.add(highlightedViewHolder)

                                if (result.size == distance) {

                                    return result
                                }
                            }
                        }
                    }
                }
                at--
            }
        }

        return result
    }

    private fun prepareNeighborhoodPosts(distance: Int) {
        // Starting at adapterPosition - 1 excludes the current item; at position 0 nothing is
        // prepared.
        currentWirePostPlaying?.let { currentWirePostPlaying ->
            findNextPosts(
                startPosition = currentWirePostPlaying.adapterPosition - 1,
                distance = distance
            ).forEach { postViewHolder ->
                postViewHolder.prepareVideo()
            }
        }
    }

    private fun autoHighlight(): WirePostAdapter.WirePostItemViewHolder? {
        val suggestedHighlight = findHighlightedWirePostViewHolder()
        // A null scan result also gives null, so scrolling onto no playable item leaves the
        // current one playing.
        return suggestedHighlight.takeIf { it != currentWirePostPlaying }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            autoHighlight()?.let { viewHolderHighlighted ->
                playHighlightedView(viewHolderHighlighted)
            }
            // Re-enabled after selecting, so a fling's suspension lasts until the list settles.
            isScrollHighlightEnabled = true
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (isScrollHighlightEnabled) {
            // under good conditions, get viewHolder that should be highlighted
            autoHighlight()?.let { viewHolderHighlighted ->
                playHighlightedView(wirePostViewHolderHighlighted = viewHolderHighlighted)
            }
        }
    }

    // WirePostPlayListener

    override fun onPlayFinishedAt(position: Int) {
        // After position 0 is finished, playback only stops. Otherwise the list scrolls to the
        // nearest attached post below that position, e.g. finished at 6 with 5 attached scrolls to
        // 5. The item is played by the scroll callbacks, not here.
        stopCurrentHighlight()

        var scrollPosition = RecyclerView.NO_POSITION

        if (position > 0) {
            val wirePostsFromNowOn = findNextPosts(
                startPosition = position - 1
            )
            if (wirePostsFromNowOn.isNotEmpty()) {
                scrollPosition = wirePostsFromNowOn.first().adapterPosition
            }

            if (scrollPosition != RecyclerView.NO_POSITION) {
                scrollToPosition(scrollPosition)
            }
        }
    }

    override fun onRequestHighlightAt(position: Int) {
        val currentWirePostPlaying = currentWirePostPlaying
        // A request for the item already playing does nothing. Any other request stops playback
        // and scrolls, leaving selection to the scroll callbacks.
        if (currentWirePostPlaying == null || position != currentWirePostPlaying.adapterPosition) {
            stopCurrentHighlight()
            scrollToPosition(position)
        }
    }

    private fun setFlyingListener() {
        recyclerView?.setOnFlingListener(object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                // Only vertical speed counts: velocityY -6200 gives 6200 ≥ 5000, so playback
                // stops. A slower fling sets the flag back to true.
                val flying = abs(velocityY) >= FLYING_VELOCITY_THRESHOLD
                if (flying) {
                    stopCurrentHighlight()
                }

                isScrollHighlightEnabled = !flying

                // Returning false leaves the fling to the RecyclerView's default handling.
                return false
            }
        })
    }

    companion object {
        const val FLYING_VELOCITY_THRESHOLD = 5000
    }

}
