package com.pelvilor.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.exoplayer2.ui.DefaultTimeBar

/**
 * The players' time bar. It remembers the position and duration it was given, and as a
 * [ControlsVisibilityListener] shows its thumb only while the controls are visible, unless
 * shouldHideThumb keeps it hidden.
 */
class RecountTimeBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DefaultTimeBar(context, attrs, defStyleAttr), ControlsVisibilityListener {

    companion object {
        private const val THUMB_ANIMATION_DURATION = 250L
    }

    private var currentPosition = 0L
    private var currentDuration = 0L

    val position: Long
        get() = currentPosition

    val duration: Long
        get() = currentDuration

    var shouldHideThumb = false

    override fun setPosition(position: Long) {
        super.setPosition(position)
        currentPosition = position
    }

    override fun setDuration(duration: Long) {
        super.setDuration(duration)
        currentDuration = duration
    }

    fun hideThumb(animate: Boolean = true) {
        hideScrubber(if (animate) THUMB_ANIMATION_DURATION else 0L)
    }

    override fun onVisibilityChange(visibility: Int) {
        if (visibility == View.VISIBLE && !shouldHideThumb) {
            showScrubber(THUMB_ANIMATION_DURATION)
        } else {
            hideThumb()
        }
    }
}
