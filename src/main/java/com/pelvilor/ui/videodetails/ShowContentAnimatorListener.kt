/*
 * Runs the supplied onEnd action when the animator it listens to finishes. Start, repeat and
 * cancel events are ignored.
 */
package com.pelvilor.ui.videodetails

import android.animation.Animator
import android.animation.ObjectAnimator

class ShowContentAnimatorListener(private val showTimeBar: ObjectAnimator, private val showUpNext: ObjectAnimator, private val onEnd: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationEnd(animator: Animator) {
        onEnd()
    }

    /**
     * A cancelled Android animator still calls onAnimationEnd afterwards, so onEnd runs after a
     * cancel too.
     */
    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}

    override fun onAnimationRepeat(animator: Animator) {}
}
