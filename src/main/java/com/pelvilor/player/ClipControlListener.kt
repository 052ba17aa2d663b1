/*
 * Callback interface with one method per clip control click.
 */
package com.pelvilor.player

interface ClipControlListener {

    fun onShareClicked()
    fun onCCClicked()
    fun onPauseClicked()
    fun onPlayClicked()
    fun onFullScreenClicked()
}
