/*
 * A timeline whose indicator slides vertically between the top of the view and a bottom limit of
 * view height minus indicator height. Position is set either instantly through progress, a
 * fraction of that limit, or animated with animateToEnd; alpha is faded separately by
 * showIndicator and hideIndicator. All animations use the indicator's single ViewPropertyAnimator,
 * so cancelAnimations stops whichever is running.
 */
package com.pelvilor.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvilor.databinding.ViewVerticalTimelineBinding
import kotlin.ranges.coerceIn

class VerticalTimeline @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val viewBinding: ViewVerticalTimelineBinding =
        ViewVerticalTimelineBinding.inflate(LayoutInflater.from(context), this, true)

    private var maxPosition = 0F

    // Computed lazily once the view has been measured
    private val positionLimit: Float
        get() {
            if (maxPosition == 0F){
                // Cached only once nonzero, so a read before measurement returns 0 and is retried
                // later; for example height 400 and indicator 40 give 360.
                maxPosition = measuredHeight.toFloat() - viewBinding.indicator.measuredHeight
            }
            return maxPosition
        }

    fun resetAnimation() {
        cancelAnimations()

        // Going through the setter moves the indicator back to the top immediately.
        progress = 0F
    }

    fun cancelAnimations() {
        viewBinding.indicator.animate().cancel()
    }

    fun showIndicator(withAnimation: Boolean = true) {
        viewBinding.indicator.animate().apply {
            alpha(1F)
            // A zero duration applies the new alpha at once.
            duration = if (withAnimation) DEFAULT_ANIMATION_DURATION else 0
            start()
        }
    }

    fun hideIndicator(withAnimation: Boolean = true, endAction: (ViewPropertyAnimator) -> Unit = {}) {
        val animator = viewBinding.indicator.animate()
        animator.apply {
            alpha(0F)
            duration = if (withAnimation) DEFAULT_ANIMATION_DURATION else 0
            // The end action runs only if the fade finishes, and receives the same animator.
            withEndAction {
                endAction.invoke(animator)
            }
            start()
        }
    }

    fun animateToEnd(animationDuration: Long) {
        // Linear motion from the current translation to the bottom limit over the given duration.
        val animator = viewBinding.indicator.animate().translationY(positionLimit)
            .apply {
                interpolator = LinearInterpolator()
                duration = animationDuration
            }

        animator.start()
    }

    var progress = 0F
        set(value) {
            field = value

            changeProgress(value)
        }

    private fun changeProgress(value: Float) {
        viewBinding.indicator.apply {
            // With a 360 limit, progress 0.5 gives 180 and 1.5 is clamped to 360.
            translationY = (positionLimit * value).coerceIn(0F, positionLimit)
        }
    }

    companion object {
        const val DEFAULT_ANIMATION_DURATION = 250L
    }
}
