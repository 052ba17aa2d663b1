/*
 * Extension functions that fade views in and out, throttle repeated clicks, report a view's window
 * position, and dim a view while it is pressed. Both fades run through the view's property
 * animator, and each toggles visibility at the edge of the fade where the view stays visible
 * throughout.
 */
package com.pelvilor.extension

import android.graphics.Point
import android.view.MotionEvent
import android.view.View

const val defaultAnimationDuration: Long = 300

/**
 * Visibility is set to VISIBLE in the start action so a GONE or INVISIBLE view shows before alpha
 * rises toward toAlpha from its current value.
 */
fun View.fadeIn(
    duration: Long = defaultAnimationDuration,
    toAlpha: Float = 1f,
    startAction: () -> Unit = {},
    endAction: () -> Unit = {}
) {
    this.animate()
        .alpha(toAlpha)
        .setDuration(duration)
        .withStartAction {
            this.visibility = View.VISIBLE
            startAction.invoke()
        }
        .withEndAction {
            endAction.invoke()
        }
        .start()
}

/**
 * GONE is applied only in the end action, so the view keeps its layout space until alpha reaches
 * 0.
 */
fun View.fadeOut(
    duration: Long = defaultAnimationDuration,
    startAction: () -> Unit = {},
    endAction: () -> Unit = {}
) {
    this.animate()
        .alpha(0f)
        .setDuration(duration)
        .withStartAction {
            startAction.invoke()
        }
        .withEndAction {
            this.visibility = View.GONE
            endAction.invoke()
        }
        .start()
}

/**
 * Each click disables the view for delay milliseconds before running action, so extra taps in that
 * window are ignored.
 */
fun View.onClickListener(delay: Long = 1000, action: View.() -> Unit) = setOnClickListener {
    isEnabled = false
    postDelayed({ isEnabled = true }, delay)
    action(this)
}

/**
 * With a status bar height of 72 px and a window y of 300, the returned y is 228; without that
 * resource or with withStatusBar false, y is unchanged.
 */
fun View.getPositionInWindow(withStatusBar: Boolean = true): Point {
    val position = IntArray(2)
    //get status bar height
    val resourceId = resources.getIdentifier(
        "status_bar_height",
        "dimen",
        "android"
    )
    val statusBarHeight = when {
        resourceId > 0 && withStatusBar -> resources.getDimensionPixelSize(resourceId)
        else -> 0
    }

    getLocationInWindow(position)
    return Point(position[0], position[1] - statusBarHeight)
}

fun View.setTouchAlphaFeedback() {
    setOnTouchListener { _, event ->
        alpha = if (event.action != MotionEvent.ACTION_DOWN) {
            1f
        } else
            0.5f
        // Returning false leaves the event unconsumed, so click listeners still fire.
        return@setOnTouchListener false
    }
}
