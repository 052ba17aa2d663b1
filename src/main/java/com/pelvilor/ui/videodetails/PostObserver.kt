/*
 * Reacts to the current post: null clears the title, hides the time bar thumb and shows buffering;
 * a post fills the title, sets up the player wrapper, loads the video and refreshes up next, with
 * AnimateToEndAction calling back through this observer.
 */
package com.pelvilor.ui.videodetails

import androidx.lifecycle.Observer
import com.google.android.exoplayer2.Player
import com.pelvilor.data.model.Post

// Updates the title, player and up next list when the current post changes.
internal class PostObserver(val fragment: VideoDetailsFragment) : Observer<Post> {

    override fun onChanged(post: Post?) {
        if (post == null) {
            fragment.viewBinding?.videoTitle?.text = ""
            fragment.viewBinding?.recountTimeBar?.hideThumb(animate = false)
            fragment.viewBinding?.recountPlayer?.showBuffering()
        } else {
            fragment.viewBinding?.recountPlayer?.hideBuffering()
            fragment.viewBinding?.videoTitle?.text = post.title
            // Runs before setupVideo, which reads playerWrapper's playback state just below.
            fragment.setupPlayerWrapper(post)

            // Loading shows unless playback is ready.
            fragment.viewBinding?.recountPlayer?.setupVideo(post,
                    fragment.playerWrapper?.playbackState != Player.STATE_READY,
                    AnimateToEndAction(this)
            )

            // Up Next
            (fragment.videoDetailsViewModel.upNext.value)?.let {
                // isFullscreen() != false passes true for true or null and false only for false;
                // with no upNext value yet, the adapter is not updated.
                fragment.upNextAdapter.updateData(post, it, fragment.isFullscreen() != false)
            }
        }
    }
}
