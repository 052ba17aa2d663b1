/*
 * Callbacks for cast, share, previous, next and fullscreen taps on player controls.
 */
package com.pelvilor.player

interface RecountPlayerControlDelegate {

    fun onCastButtonTap()
    fun onShareButtonTap()
    fun onPreviousButtonTap()
    fun onNextButtonTap()
    fun onFullscreenButtonTap()
}
