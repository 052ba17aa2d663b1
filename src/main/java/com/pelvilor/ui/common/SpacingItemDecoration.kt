package com.pelvilor.ui.common

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Adds height px after each item (below it, or to its right in a horizontal list) for which
 * shouldApply(adapterPosition) holds.
 */
class SpacingItemDecoration(
    private val height: Int,
    private val orientation: Int,
    private val shouldApply: (Int) -> Boolean = { true }
) : RecyclerView.ItemDecoration() {

    constructor(height: Int, isVertical: Boolean) :
        this(height, if (isVertical) LinearLayout.VERTICAL else LinearLayout.HORIZONTAL)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION || !shouldApply(position)) return
        if (orientation == LinearLayout.VERTICAL) {
            outRect.bottom = height
        } else {
            outRect.right = height
        }
    }
}
