/*
 * Wraps three optional lambdas in a RecyclerView.OnItemTouchListener and registers it, so callers
 * supply only the callbacks they need.
 */
package com.pelvilor.extension

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * The default intercept returns false, so the onTouchEvent lambda gets no events: RecyclerView
 * forwards touches to a listener only after it has intercepted them.
 */
fun RecyclerView.addItemTouchListener(
    onTouchEvent: ((RecyclerView, MotionEvent) -> Unit) = { _, _ -> },
    onInterceptTouchEvent: ((RecyclerView, MotionEvent) -> Boolean) = { _, _ -> false },
    onRequestDisallowInterceptTouchEvent: ((Boolean) -> Unit) = {}
) {
    addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            return onInterceptTouchEvent(rv, e)
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            onTouchEvent(rv, e)
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            onRequestDisallowInterceptTouchEvent(disallowIntercept)
        }
    })
}
