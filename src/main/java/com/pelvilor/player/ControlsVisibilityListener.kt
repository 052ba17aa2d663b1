/*
 * Single-method callback that is handed an Int visibility value.
 */
package com.pelvilor.player

interface ControlsVisibilityListener {
    fun onVisibilityChange(visibility: Int)
}
