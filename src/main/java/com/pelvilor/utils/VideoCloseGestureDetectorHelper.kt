/*
 * Lets a vertical drag move the video content and a downward fling close it, and passes taps and
 * double taps on to a double tap detector. onTouch gates everything on the controller's
 * isVideoDetailsGestureEnabled and snaps the content when a drag ends or a swipe is canceled. It
 * then feeds the GestureDetector, whose listener shares prevPosition and isDraggingView with
 * resetScrollingState. Horizontal moves made before any drag go to the view pager instead.
 */
package com.pelvilor.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference

class VideoCloseGestureDetectorHelper(context: Context,
                                      private val videoDetailsViewControllerRef: WeakReference<VideoDetailsViewController>? = null,
                                      private val doubleTapGestureDetector: DoubleTapListener.DoubleTapGestureDetector? = null) : View.OnTouchListener {

    /**
     * Null until the first counted scroll of a gesture; resetScrollingState sets it back to null.
     */
    private var prevPosition: Float? = null
    var isDraggingView = false
    private val gestureDetector: GestureDetector = GestureDetector(context.applicationContext, PlayerGestureDetector())
    /**
     * Screen height in pixels, read once on first use.
     */
    val maxY by lazy { context.resources.displayMetrics.heightPixels }
    var startY: Float = 0f

    private inner class PlayerGestureDetector : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            videoDetailsViewController?.run {
                // Once a drag has started, even horizontal moves keep moving the content.
                if (Math.abs(distanceX) > Math.abs(distanceY) && !isDraggingView) {
                    enableViewPagerForceInterceptTouchEvent()
                } else {
                    disableViewPagerForceInterceptTouchEvent()
                    // A null prevPosition means no anchor yet, so the down position is used.
                    val anchor = prevPosition ?: e1?.rawY ?: startY
                    prevPosition = anchor
                    val offsetY = anchor - (e2?.rawY ?: 0f)
                    // Moves of 2 px or less leave the anchor in place, so they add up.
                    if (Math.abs(offsetY) > 2) {
                        prevPosition = e2?.rawY ?: startY
                        // The offset is clamped so the content never rises above startY. contentY
                        // - startY is the offset that, subtracted as in the check, lands on
                        // startY. Example: contentY 50, startY 0 and offsetY 80 give 50 - 80 =
                        // -30, which is below 0, so 50 is passed.
                        setContentTranslateY(
                                if (contentY - offsetY < startY)
                                    contentY - startY
                                else offsetY
                        )
                        if (!isDraggingView) {
                            isDraggingView = true
                        }
                    }
                }
            }
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            videoDetailsViewController?.setPlayerControlAutomaticVisibilityChangeEnable(false)
            return false
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            videoDetailsViewController?.setPlayerControlAutomaticVisibilityChangeEnable(!isDraggingView)
            doubleTapGestureDetector?.onSingleTapConfirmed(e)
            // A confirmed tap counts as consumed only while a drag is active.
            return isDraggingView
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Any fling with a positive velocityY closes the content, whether it is horizontal or
            // not.
            if (velocityY > 0) {
                videoDetailsViewController?.forceCloseContent()
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            doubleTapGestureDetector?.onDoubleTap(e)
            return true
        }
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        videoDetailsViewController?.run {
            // With gestures disabled, every event is consumed and the detector sees none of them.
            if (!isVideoDetailsGestureEnabled) {
                return true
            }
            if ((event.actionMasked == MotionEvent.ACTION_UP && isDraggingView) || isSwipeCanceled) {
                snapContent()
            }
            return gestureDetector.onTouchEvent(event)
        }
        // Reached only when the controller has been collected, and the touch is then not consumed.
        return false
    }

    fun resetScrollingState() {
        isDraggingView = false
        prevPosition = null
    }

    private val videoDetailsViewController: VideoDetailsViewController?
        get() = videoDetailsViewControllerRef?.get()

    /**
     * Scrolls the up next panel to 0 rather than to startY.
     */
    fun scrollToStart() {
        videoDetailsViewController?.scrollUpNextTo(0f)
    }
}
