/*
 * Callback interface that is handed each new orientation value.
 */
package com.pelvilor.player

interface ConfigurationListener {

    fun onOrientationChange(orientation: Int)
}
