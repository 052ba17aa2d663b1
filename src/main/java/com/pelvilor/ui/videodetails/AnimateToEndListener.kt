package com.pelvilor.ui.videodetails

import android.animation.Animator

// Called when the end-position animation finishes; starts showing the details content.
internal class AnimateToEndListener(val fragment: VideoDetailsFragment): (@JvmSuppressWildcards Animator?) -> Unit {
    /**
     * The animator argument is ignored and may be null; only completion matters.
     */
    override fun invoke(animator: Animator?) {
        fragment.startShowVideoDetailsContentAnimation(ShowContentThenHideBlur(this))
    }
}
