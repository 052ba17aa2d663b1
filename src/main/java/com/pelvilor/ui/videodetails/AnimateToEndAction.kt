package com.pelvilor.ui.videodetails

// Moves the player to its end position once the video is set up.
internal class AnimateToEndAction(private val observer: PostObserver): () -> Unit {
    override fun invoke() {
        // Reaches the fragment through the observer that created this action.
        observer.fragment.animateToEndPosition()
    }
}
