/*
 * Autoplays post previews in a scrolling list. When scrolling goes idle, it finds the first post
 * holder among the visible positions and plays its preview. At most one holder is tracked, and
 * every new preview is preceded by a stop that unregisters and clears the previous one. When a
 * preview reports it has finished, the holder is stopped and the search runs again after three
 * seconds. No preview starts while a cast session is connecting or connected.
 */
package com.pelvilor.ui.home

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvilor.chromecast.CastManager
import com.pelvilor.utils.wrap
import java.lang.ref.WeakReference

class HomePostsAutoPlayListener(recyclerView: RecyclerView) :
        RecyclerView.OnScrollListener(), HomePostAdapterPreviewListener {


    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by onPreviewFinished and removed on every stop, so a pending restart cannot fire
     * after a newer preview has started or been stopped.
     */
    private val reloadHighlightedRunnable = Runnable {
        playHighlightedView()
    }

    /**
     * Setting a holder registers this object as its listener, so its finish callback reaches
     * onPreviewFinished; setting null only clears the field.
     */
    private var currentHomePostViewHolderHighlighted: HomePostsAdapter.HomePostViewHolder? = null
        set(value) {
            value?.addListener(this)
            field = value
        }

    fun getCurrentVideoURLPlaying(): String? {
        return currentHomePostViewHolderHighlighted?.currentVideoURL
    }

    /**
     * Held weakly so the listener does not keep the list alive; once the list is collected, the
     * search finds no holder.
     */
    private var recyclerViewWrapper: WeakReference<View>? = recyclerView.wrap()
    private val recyclerView: RecyclerView?
        get() {
            recyclerViewWrapper?.get()?.let {
                return it as? RecyclerView
            }
            return null
        }

    fun playHighlightedView(homePostViewHolderHighlighted: HomePostsAdapter.HomePostViewHolder? = null) {
        if (CastManager.isConnectingOrConnected()) return
        stopCurrentPreview()
        // A holder passed in by the scroll handling skips the search.
        currentHomePostViewHolderHighlighted = homePostViewHolderHighlighted ?: findHighlightedHomePostViewHolder()
        currentHomePostViewHolderHighlighted?.playPreview()
    }

    fun stopCurrentPreview(
            videoURL: String? = null,
            withDelay: Boolean = false,
            animated: Boolean = true
    ) {
        mainHandler.removeCallbacks(reloadHighlightedRunnable)
        // The first argument is true unless the playing URL equals the given one; with the
        // defaults it is true whenever a URL is playing.
        currentHomePostViewHolderHighlighted?.stopPreview(
                (getCurrentVideoURLPlaying() != videoURL),
                withDelay,
                animated
        )
        currentHomePostViewHolderHighlighted?.removeListener()
        currentHomePostViewHolderHighlighted = null
    }

    // First post holder from the first completely visible position up to (excluding) the last visible one
    private fun findHighlightedHomePostViewHolder(): HomePostsAdapter.HomePostViewHolder? {
        recyclerView?.run {
            val layoutManager = layoutManager as? LinearLayoutManager ?: return null
            val firstVisiblePosition: Int =
                    layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastVisiblePosition: Int = layoutManager.findLastVisibleItemPosition()
            // The range excludes the last visible position; for example, first 2 and last 5 checks
            // positions 2, 3 and 4, and equal bounds check nothing.
            for (position in firstVisiblePosition until lastVisiblePosition) {
                val view = layoutManager.findViewByPosition(position)?.wrap()?.get() ?: continue
                (getChildViewHolder(view) as? HomePostsAdapter.HomePostViewHolder)?.let {
                    return it
                }
            }
        }
        return null
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (newState) {
            // While a fling settles, stop early if a different holder is about to be highlighted.
            RecyclerView.SCROLL_STATE_SETTLING -> {
                findHighlightedHomePostViewHolder()?.let {
                    if(it != currentHomePostViewHolderHighlighted) stopCurrentPreview()
                }
            }
            // Once idle, play the new holder; if it is unchanged, the running preview is left
            // alone.
            RecyclerView.SCROLL_STATE_IDLE -> {
                findHighlightedHomePostViewHolder()?.let {
                    if(it != currentHomePostViewHolderHighlighted) playHighlightedView(it)
                }
            }
        }
        super.onScrollStateChanged(recyclerView, newState)
    }

    override fun onPreviewFinished() {
        stopCurrentPreview()
        // Stopping first clears the highlight and removes any queued restart, so only one delayed
        // search is pending and it may pick the same holder again.
        mainHandler.postDelayed(reloadHighlightedRunnable, RESTART_PREVIEW_DELAY)
    }

    companion object {
        const val RESTART_PREVIEW_DELAY = 3000L
    }
}
