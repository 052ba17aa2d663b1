/*
 * Rejects clicks that come within 500 ms of the previous one, using the elapsed-realtime clock.
 */
package com.pelvilor.utils

import android.os.SystemClock

object DoubleTapHelper {

    private const val DOUBLE_TAP_DELAY_MILLISECONDS = 500 // set click delay
    private var lastClickTime: Long = 0


    fun isClickAvailable(): Boolean {
        return SystemClock.elapsedRealtime() - lastClickTime >= DOUBLE_TAP_DELAY_MILLISECONDS
    }

    /**
     * Reading this always restarts the delay, even when it returns false. With taps at 0, 400 and
     * 800 ms, the taps at 400 and 800 are both rejected, because 800 minus 400 is under 500.
     */
    val canClick: Boolean
        get() {
            val canClick = isClickAvailable()
            startClickDelay()
            return canClick
        }

    fun startClickDelay() {
        lastClickTime = SystemClock.elapsedRealtime()
    }
}
