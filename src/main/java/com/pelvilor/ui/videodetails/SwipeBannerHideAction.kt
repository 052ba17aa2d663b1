package com.pelvilor.ui.videodetails

import com.pelvilor.ui.views.SwipeBanner
import kotlinx.coroutines.launch

// Closes the swipe banner and stores that it should no longer be shown.
internal class SwipeBannerHideAction(val swipeBanner: SwipeBanner, val fragment: VideoDetailsFragment): () -> Unit {
    override fun invoke() {
        fragment.isSwipeBannerOpen = false
        // Saved in a coroutine, which need not finish before the gesture start Y is recomputed.
        fragment.uiScope.launch {
            fragment.userPreferencesManager?.setShowSwipeBanner(false)
        }
        fragment.setupUpNextGestureStartY()
    }
}
