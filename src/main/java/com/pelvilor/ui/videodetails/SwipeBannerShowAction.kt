package com.pelvilor.ui.videodetails

import android.view.View
import com.pelvilor.ui.views.SwipeBanner

// Shows the swipe banner and recalculates where the up next gesture starts.
internal class SwipeBannerShowAction(private val swipeBanner: SwipeBanner, private val fragment: VideoDetailsFragment): () -> Unit {
    override fun invoke() {
        swipeBanner.visibility = View.VISIBLE
        fragment.isSwipeBannerOpen = true
        // Recomputed last, after both the visibility and the open flag have changed.
        fragment.setupUpNextGestureStartY()
    }
}
