/*
 * Callbacks for clicks, flings, drag distances, drag end and drag-state changes, plus a canDrag
 * query.
 */
package com.pelvilor.utils

interface DragEventListener {

    fun onSingleClick()
    fun onFling(velocityX: Float, velocityY: Float)
    fun onDragDistance(distanceX: Float, distanceY: Float)
    fun onStopDrag()
    fun onDragStateChanged(isDragging: Boolean)
    fun canDrag() : Boolean
}
