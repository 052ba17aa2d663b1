/*
 * Turns touches on a view into single-tap, rewind and fast-forward callbacks. addListener builds a
 * GestureDetector around a DoubleTapGestureDetector, onTouch feeds every event into it, and
 * removeListener drops both.
 */
package com.pelvilor.utils

import android.content.Context
import android.content.res.Resources
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference

class DoubleTapListener  : View.OnTouchListener {

    private var gestureDetector: GestureDetector? = null
    private var listener: OnDoubleTapListener? = null



    fun addListener(context : Context, listener: OnDoubleTapListener) {

        this.listener = listener
        // The gesture detector gets only a weak reference, while the listener field holds a strong
        // one until removeListener clears it.
        gestureDetector = GestureDetector(context, DoubleTapGestureDetector(WeakReference(listener)));

    }

    fun removeListener() {
        this.listener = null
        gestureDetector = null
    }

    /**
     * Always returns true, so every touch is consumed and the view keeps getting the rest of each
     * gesture. With no detector, events are consumed and ignored.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {

        if (gestureDetector != null)
            gestureDetector?.onTouchEvent(event);

        return true

    }

    interface OnDoubleTapListener {
        fun onFastForward() {}
        fun onRewind() {}
        fun onSingleTapConfirmed() {}
    }

    /**
     * The listener is read through the weak reference on every event, so callbacks are silently
     * skipped once it is cleared or collected.
     */
    class DoubleTapGestureDetector(private val listenerRef : WeakReference<OnDoubleTapListener>? = null) : GestureDetector.SimpleOnGestureListener() {

        private fun getListener() : OnDoubleTapListener?  {
           return listenerRef?.get()
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            getListener()?.onSingleTapConfirmed()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {

            if (e == null)
                return false

            //Check if double click on right part of screen to enable fast forward or left part for rewind.
            if (e.rawX > Resources.getSystem().displayMetrics.widthPixels / 2) {
                getListener()?.onFastForward()
            } else {
                getListener()?.onRewind()
            }

            return true
        }
    }
}
