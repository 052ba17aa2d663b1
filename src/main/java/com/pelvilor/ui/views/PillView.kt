/*
 * Shows a pill of text that slides down into place when shown and slides up out of sight when
 * hidden. Visibility is switched at the start of show and at the end of hide. Clicks are taken by
 * the inner content and briefly debounced.
 */
package com.pelvilor.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelvilor.databinding.ViewPillBinding

class PillView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    private companion object {
        const val DEFAULT_ANIMATION_DURATION = 250L
    }

    private val viewBinding: ViewPillBinding = ViewPillBinding.inflate(
            LayoutInflater.from(context), this, true
    )

    /**
     * Recomputed on each read as the negative of the content's height plus its top margin. For
     * example, a height of 48 and a margin of 16 give -64, so hiding moves the content up out of
     * view.
     */
    private val finalYTranslation: Float
        get() = -(viewBinding.content.let { it.layoutParams as LayoutParams }.height +
                ((viewBinding.content.layoutParams as? MarginLayoutParams)?.topMargin ?: 0)
                ).toFloat()

    var text: String
        get() = viewBinding.text.text.toString()
        set(value) { viewBinding.text.text = value }

    fun show() {
        viewBinding.content.apply {
            animate().apply {
                translationY(0f)
                duration = DEFAULT_ANIMATION_DURATION
                // The view is made visible when the slide starts, so the content is seen moving
                // down into place.
                withStartAction { this@PillView.visibility = View.VISIBLE }
            }
        }
    }

    fun hide() {
        viewBinding.content.apply {
            animate().apply {
                translationY(finalYTranslation)
                duration = DEFAULT_ANIMATION_DURATION
                // The view becomes GONE only after the slide up completes.
                withEndAction { this@PillView.visibility = View.GONE }
            }
        }
    }


    override fun setOnClickListener(listener: OnClickListener?) {
        // The listener is attached to the content rather than to this view, which is then disabled
        // for one second after each click. A null listener still installs the debounce wrapper.
        viewBinding.content.setOnClickListener {
            it.isEnabled = false
            it.postDelayed({ it.isEnabled = true }, 1000L)
            listener?.onClick(it)
        }
    }

}
