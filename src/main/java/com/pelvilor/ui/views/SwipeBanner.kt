/*
 * A collapsible banner that grows its own height from zero to the swipe_banner_height dimension on
 * show() and shrinks it back on close(), driving each step through layout params and
 * requestLayout. Its children are hidden while it expands and faded in when expansion finishes,
 * and faded out as collapse begins. The onShow and onClose callbacks let the owner react, and
 * isOpen mirrors the last requested state rather than the finished animation.
 */
package com.pelvilor.ui.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.pelvilor.R
import com.pelvilor.databinding.SwipeBannerBinding
import com.pelvilor.extension.fadeIn
import com.pelvilor.extension.fadeOut

class SwipeBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The layout is inflated with this view as parent and attached, so the binding's root is the
     * banner itself and height changes below resize the whole banner.
     */
    private val viewBinding: SwipeBannerBinding =
        SwipeBannerBinding.bind(LayoutInflater.from(context).inflate(R.layout.swipe_banner, this))

    /**
     * Flips as soon as show() or close() is called, not when the animation ends.
     */
    var isOpen = false

    init {
        viewBinding.closeSwipeBannerButton.apply {
            setOnClickListener {
                // Disabling the button for one second stops rapid taps from starting overlapping
                // close animations and repeated onClose calls.
                isEnabled = false
                this.postDelayed({ isEnabled = true }, 1000)
                onClose()
                close()
            }
        }
    }

    var onShow: () -> Unit = {}
    var onClose: () -> Unit = {}

    fun show() {
        // Starting at zero height keeps the banner from showing at full size for one frame before
        // the animation begins.
        viewBinding.root.layoutParams.height = 0
        viewBinding.root.requestLayout()

        // Children stay hidden during expansion so they do not show squeezed into a partly grown
        // banner.
        children.forEach { child -> child.visibility = GONE }

        isOpen = true
        onShow()

        val animator = ValueAnimator.ofInt(
            0,
            resources.getDimension(R.dimen.swipe_banner_height).toInt()
        )
        animator.duration = SWIPE_BANNER_ANIMATION_DURATION
        animator.interpolator = AccelerateDecelerateInterpolator()

        animator.addUpdateListener {
            // Each frame writes the animated int, for example 0 up to the dimension in pixels over
            // 300 ms, straight into the height and requests a new layout.
            viewBinding.root.layoutParams.apply { height = animator.animatedValue as Int }
            viewBinding.root.requestLayout()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                children.forEach { it.fadeIn() }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })

        animator.start()
    }

    fun close() {
        isOpen = false

        val animator = ValueAnimator.ofInt(
            resources.getDimension(R.dimen.swipe_banner_height).toInt(),
            0
        )
        animator.duration = SWIPE_BANNER_ANIMATION_DURATION
        animator.interpolator = AccelerateDecelerateInterpolator()

        animator.addUpdateListener {
            viewBinding.root.layoutParams.apply { height = animator.animatedValue as Int }
            viewBinding.root.requestLayout()
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Once the height reaches zero the banner is hidden entirely rather than left as
                // an empty zero-height view.
                viewBinding.root.visibility = GONE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                // Children fade out at the start so they vanish while the banner is still tall
                // enough to hold them.
                children.forEach { it.fadeOut() }
            }
        })

        animator.start()
    }

    companion object {
        const val SWIPE_BANNER_ANIMATION_DURATION = 300L
    }
}
