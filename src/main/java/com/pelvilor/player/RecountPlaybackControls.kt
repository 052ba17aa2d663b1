/*
 * Declares what player controls must offer: cast label and button state, time bar and position
 * label updates, play and pause buttons, visibility toggling, and percent or time-update reporting
 * for a Video.
 */
package com.pelvilor.player

import com.pelvilor.data.model.Video

interface RecountPlaybackControls {

    fun setCastLabel(label: String?)

    fun updateCastButtonStatusAndVisibility()

    fun setTimeBarPosition(newPosition: Long)

    fun updatePositionLabel(newPosition: Long)

    fun updatePosition(position: Long)

    fun showPlayButton()

    fun showPauseButton()

    fun toggleControllerVisibility()

    /**
     * Whether the controller may auto-hide.
     */
    var hideIsEnabled: Boolean

    fun reportPercentEventIfNeeded(video: Video, currentPosition: Int)

    fun reportTimeUpdateEventIfNeeded(video: Video, currentPosition: Int)
}
