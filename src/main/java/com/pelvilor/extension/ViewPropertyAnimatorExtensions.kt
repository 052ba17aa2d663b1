/*
 * Adapts four optional lambdas into one AnimatorListener, so callers pass only the animation
 * callbacks they need. The others default to no-ops.
 */
package com.pelvilor.extension

import android.animation.Animator
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.setListener(
    onStart: (Animator) -> Unit = {},
    onEnd: (Animator) -> Unit = {},
    onRepeat: (Animator) -> Unit = {},
    onCancel: (Animator) -> Unit = {}
) {
    // The property animator holds a single listener, so this replaces any listener set before it.
    setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
            onRepeat(animation)
        }

        override fun onAnimationEnd(animation: Animator) {
            onEnd(animation)
        }

        override fun onAnimationCancel(animation: Animator) {
            onCancel(animation)
        }

        override fun onAnimationStart(animation: Animator) {
            onStart(animation)
        }
    })
}
