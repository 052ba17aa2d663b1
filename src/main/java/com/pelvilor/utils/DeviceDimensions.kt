/*
 * Caches the display height and width in pixels; both read 0 until init is called.
 */
package com.pelvilor.utils

import android.util.DisplayMetrics
import android.view.Display

object DeviceDimensions {

    var height: Int = 0
    var width: Int = 0

    fun init(display: Display) {
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        height = metrics.heightPixels
        width = metrics.widthPixels
    }
}
