package com.pelvilor.ui.videodetails

import android.view.View

// Runs after the details content is shown: ends the opening state and hides the blur.
internal class ShowContentThenHideBlur(val listener: AnimateToEndListener): () -> Unit {
    override fun invoke() {
        listener.fragment.isOpening = false
        // Each step is null-safe, so a missing binding or pager just skips that step.
        listener.fragment.viewBinding?.blurview?.visibility = View.GONE
        listener.fragment.getViewPager()?.setBackground()
    }
}
