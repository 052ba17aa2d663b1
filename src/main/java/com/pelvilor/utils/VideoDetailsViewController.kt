/*
 * Defines the view side that both gesture helpers drive. They read positions, visibility and
 * scroll state from it, and call it to translate, show, hide and snap the up next panel and the
 * content.
 */
package com.pelvilor.utils

interface VideoDetailsViewController {
    val upNextY: Float
    val upNextMaxPosition: Float
    val isSwipeCanceled: Boolean
    val contentY: Float
    /**
     * Compared with RecyclerView scroll state constants. A null value fails the idle check, so the
     * up next panel does not drag.
     */
    val recyclerViewScrollState: Int?
    val isVideoDetailsGestureEnabled: Boolean
    fun setUpNextTranslateY(y: Float)
    fun showOnlyWithControlChildren(vararg res: Int)
    fun fadeInUpNext()
    fun forceShowControls()
    fun forceShowUpNext()
    fun forceHideControls()
    fun forceHideUpNext()
    fun forceShowContent()
    fun forceCloseContent()
    fun setContentTranslateY(translateY: Float)
    fun resetViewPagerSwipe()
    fun closeUpNext()
    fun enableViewPagerForceInterceptTouchEvent()
    fun disableViewPagerForceInterceptTouchEvent()
    fun snapUpNext()
    fun snapContent()
    fun scrollUpNextTo(upNextY: Float)
    fun setPlayerControlAutomaticVisibilityChangeEnable(enable: Boolean)
    fun removeDelayedForcedCloseCallback()
    fun showVideoTitle()
    fun setDelayedForcedCloseCallback()
    val upNextSize: Int
    val upNextVisibility: Int?
}
