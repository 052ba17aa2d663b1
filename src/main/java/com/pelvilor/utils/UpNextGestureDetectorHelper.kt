/*
 * Turns touch drags on the player into movement of the up next panel, and passes taps, flings and
 * double taps to a view controller. onTouch feeds every event to a GestureDetector whose inner
 * listener does the work, and on ACTION_UP it snaps the panel if a drag was under way. The
 * listener and the public fields share the drag state: prevPosition, isDraggingUpNext,
 * isUpNextScrolled and scrollDirection. Only resetScrollingState clears most of it, so it has to
 * run between gestures. The controller is held weakly and read afresh on each access, so every
 * call does nothing once it is collected.
 */
package com.pelvilor.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelvilor.R
import java.lang.ref.WeakReference

class UpNextGestureDetectorHelper(context: Context,
                                  private val videoDetailsViewControllerRef: WeakReference<VideoDetailsViewController>? = null,
                                  private val doubleTapGestureDetector: DoubleTapListener.DoubleTapGestureDetector? = null) : View.OnTouchListener {

    /**
     * Screen y of the last applied drag point. 0 means there is no anchor yet, so the next counted
     * scroll starts from the down event's rawY.
     */
    private var prevPosition = 0f
    var isDraggingUpNext = false
    var isUpNextScrolled = false
    var scrollDirection: ScrollDirection = ScrollDirection.STOP
    private val gestureDetector: GestureDetector = GestureDetector(context.applicationContext, PlayerGestureDetector())
    private val visibleSize = context.applicationContext.resources.getDimension(R.dimen.recount_time_bar_container_margin_bottom_fullscreen)
    /**
     * The setter stores the given value minus visibleSize, so the lowest panel position keeps that
     * margin visible. For example, setting 1000 with a visibleSize of 48 stores 952.
     */
    var startY: Float = 0f
        set(value) {
            field = value - visibleSize
        }

    private inner class PlayerGestureDetector : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            videoDetailsViewController?.run {
                // vertical drag while the list is idle (scroll state 0) moves the up next panel
                if (recyclerViewScrollState == RecyclerView.SCROLL_STATE_IDLE && upNextSize != 0 && !(Math.abs(distanceX) > Math.abs(distanceY))) {
                    //when scrolling up next list disable view pager forceIntercept
                    disableViewPagerForceInterceptTouchEvent()
                    prevPosition = if (prevPosition == 0f) e1?.rawY ?: 0f else prevPosition
                    var offsetY = prevPosition - (e2?.rawY ?: 0f)
                    // Moves of 2 px or less are ignored and leave prevPosition untouched, so small
                    // movements add up until they pass the threshold.
                    if (Math.abs(offsetY) > 2) {
                        val currentY = upNextY
                        val newY = currentY - offsetY
                        // Within range the panel follows the finger and the anchor moves on.
                        // Example: prevPosition 500 and rawY 480 give offsetY 20, and with upNextY
                        // 300, maxY 100 and startY 600 the new y of 280 is accepted.
                        if (newY > maxY && newY <= startY) {
                            prevPosition = e2?.rawY ?: 0f
                        } else {
                            // out of bounds: move to the nearer bound instead
                            offsetY = currentY - startY
                            // offsetY and offsetToMax are the moves that would land exactly on
                            // startY or on maxY, and the smaller one wins. With upNextY 110 and
                            // offsetY 20, newY is 90, which is past maxY; this gives -490 and 10,
                            // so 10 is used and the panel stops at maxY.
                            val offsetToMax = currentY - maxY
                            if (Math.abs(offsetY) > Math.abs(offsetToMax)) {
                                offsetY = offsetToMax
                            }
                        }
                        setUpNextTranslateY(offsetY)
                        // Panel setup runs once per drag, because isDraggingUpNext stays true
                        // until resetScrollingState.
                        if (!isDraggingUpNext) {
                            if (upNextVisibility == View.INVISIBLE) {
                                fadeInUpNext()
                                showOnlyWithControlChildren(R.id.share_button)
                            }
                            showVideoTitle()
                            forceHideControls()
                            removeDelayedForcedCloseCallback()
                            isDraggingUpNext = true
                        }
                        // A finger moving up gives a positive offset and UP. Offsets of 3 px or
                        // less keep the previous direction.
                        if (Math.abs(offsetY) > 3) {
                            scrollDirection = if (offsetY > 0) ScrollDirection.UP else ScrollDirection.DOWN
                        }
                        // This is set as soon as the panel sits above startY, and
                        // resetScrollingState does not clear it, so later taps close the panel.
                        if (newY < startY) {
                            isUpNextScrolled = true
                        }
                        // Don't change control visibility while scrolling.
                        setPlayerControlAutomaticVisibilityChangeEnable(false)
                    }
                    return true
                } else if (Math.abs(distanceX) > Math.abs(distanceY) && !isDraggingUpNext && e1?.y == e1?.rawY) {
                    // trick to scroll view pagers when scrolling up next
                    enableViewPagerForceInterceptTouchEvent()
                } else {
                    disableViewPagerForceInterceptTouchEvent()
                }
            }
            // Scroll events are always claimed, whichever branch ran.
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            videoDetailsViewController?.setPlayerControlAutomaticVisibilityChangeEnable(false)
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            // Automatic control visibility is turned back on only for a tap that follows no drag
            // and no panel scroll. The tap is reported as handled only when the panel was scrolled
            // and the event's local and raw y are equal.
            videoDetailsViewController?.setPlayerControlAutomaticVisibilityChangeEnable(!isDraggingUpNext && !isUpNextScrolled)
            videoDetailsViewController?.removeDelayedForcedCloseCallback()
            if (isUpNextScrolled) {
                videoDetailsViewController?.closeUpNext()
            }
            doubleTapGestureDetector?.onSingleTapConfirmed(e)
            return isUpNextScrolled && e.rawY == e.y
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Only mostly vertical flings whose local and raw y match reach the panel. A positive,
            // downward velocityY hides the panel, and any other velocity shows it and hides the
            // controls. The result is then super.onFling, which returns false in
            // SimpleOnGestureListener.
            return if (!(Math.abs(e1!!.rawX - e2.rawX) > Math.abs(e1.rawY - e2.rawY)) && e2.y == e2.rawY) {
                //Prevent flings on recycler view (scroll state 2 is settling)
                if (videoDetailsViewController?.recyclerViewScrollState != RecyclerView.SCROLL_STATE_SETTLING && videoDetailsViewController?.upNextVisibility == View.VISIBLE) {
                    if (velocityY > 0) {
                        videoDetailsViewController?.forceHideUpNext()
                    } else {
                        videoDetailsViewController?.run {
                            forceHideControls()
                            forceShowUpNext()
                        }
                    }
                }
                super.onFling(e1, e2, velocityX, velocityY)
            } else {
                false
            }
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double tap closes a visible panel and then forwards the event to the double tap
            // detector.
            if (videoDetailsViewController?.upNextVisibility == View.VISIBLE) {
                videoDetailsViewController?.closeUpNext()
            }
            videoDetailsViewController?.setPlayerControlAutomaticVisibilityChangeEnable(false)
            doubleTapGestureDetector?.onDoubleTap(e)
            return true
        }
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_CANCEL) {
            videoDetailsViewController?.resetViewPagerSwipe()
        }
        // The snap runs before the detector sees the up event, and it does not clear
        // isDraggingUpNext.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            if (isDraggingUpNext) {
                videoDetailsViewController?.snapUpNext()
            }
        }
        return gestureDetector.onTouchEvent(event)
    }

    /**
     * Clears the drag anchor so the next scroll takes a new one. isUpNextScrolled is left as it
     * is.
     */
    fun resetScrollingState() {
        isDraggingUpNext = false
        prevPosition = 0f
        scrollDirection = ScrollDirection.STOP
    }

    private val videoDetailsViewController: VideoDetailsViewController?
        get() = videoDetailsViewControllerRef?.get()

    /**
     * Top bound of the panel's y range in onScroll. It is 0 when the controller is gone.
     */
    val maxY: Float
        get() = videoDetailsViewController?.upNextMaxPosition ?: 0f

    /**
     * Scrolls the panel to startY, which already has visibleSize subtracted.
     */
    fun scrollToStart() {
        videoDetailsViewController?.scrollUpNextTo(startY)
    }
}
