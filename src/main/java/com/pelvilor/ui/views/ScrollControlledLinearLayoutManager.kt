/*
 * Makes a LinearLayoutManager whose scrolling in both directions depends on canScroll, which is
 * asked on every query. The default returns false, so scrolling stays off unless a check is
 * supplied.
 */
package com.pelvilor.ui.views

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class ScrollControlledLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean, val canScroll: () -> Boolean = { false }) : LinearLayoutManager(context, orientation, reverseLayout) {

    override fun canScrollHorizontally(): Boolean {
        return canScroll()
    }

    override fun canScrollVertically(): Boolean {
        return canScroll()
    }

}
