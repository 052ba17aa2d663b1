/*
 * Drives the player's width from a running ValueAnimator, writing each animated value into its
 * layout params and requesting a new layout.
 */
package com.pelvilor.ui.videodetails

import android.animation.ValueAnimator
import com.pelvilor.player.RecountPlayerView

internal class PlayerWidthAnimatorListener(private val deviceWidth: Int,
                                  private val player: RecountPlayerView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The animator must produce Int values; Float values fail this cast.
        player.layoutParams.width = animator.animatedValue as Int
        player.requestLayout()
    }
}
