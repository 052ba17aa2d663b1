/*
 * Turns touches on a view into drag callbacks. onTouch feeds a gesture detector, and its scroll,
 * fling and single-tap callbacks forward to a DragEventListener. The inner detector and the outer
 * listener share prevX and prevY as the drag's start point, where zero in both means no drag is
 * active.
 */
package com.pelvilor.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

class SimpleDragTouchListener(
    context: Context,
    val dragEventListener: DragEventListener
) : View.OnTouchListener {

    private var prevX = 0f
    private var prevY = 0f
    private val gestureDetector = GestureDetectorCompat(
        context.applicationContext,
        DragGestureDetector(dragEventListener)
    )

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The release is handled before the canDrag check, so an active drag still gets onStopDrag
        // and its start point is cleared even if dragging has since been disabled.
        if (event?.action == MotionEvent.ACTION_UP) {
            if (prevX != 0f || prevY != 0f) {
                dragEventListener.onStopDrag()
            }
            prevX = 0f
            prevY = 0f
        }

        // When dragging is not allowed, returning false leaves the event to the view, and the
        // detector never sees it.
        if (!dragEventListener.canDrag()) {
            return false
        }

        return gestureDetector.onTouchEvent(event)
    }

    inner class DragGestureDetector(private val dragEventListener: DragEventListener) :
        GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // The first scroll of a gesture stores the down position and later scrolls reuse it,
            // so offsets are measured from the start, not per step: down at x=100 and now at 60
            // gives dx=40.
            prevX = if (prevX == 0f) e1?.x ?: 0f else prevX
            prevY = if (prevY == 0f) e1?.y ?: 0f else prevY

            val dx = prevX - (e2?.x ?: 0f)
            val dy = prevY - (e2?.y ?: 0f)
            dragEventListener.onDragDistance(dx, dy)
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            dragEventListener.onFling(velocityX, velocityY)
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            dragEventListener.onSingleClick()
            return super.onSingleTapConfirmed(e)
        }
    }
}
