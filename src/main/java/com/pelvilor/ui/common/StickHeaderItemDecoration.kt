package com.pelvilor.ui.common

import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.withTranslation
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the topmost visible item over the top of the list; the next header pushes
 * it up as it arrives. isReversed is for a reverseLayout list, whose topmost child is the last one.
 */
class StickHeaderItemDecoration(
    private val adapter: StickyHeaderInterface,
    private val isReversed: Boolean = false
) : RecyclerView.ItemDecoration() {

    private val headerViews = HashMap<Int, View>()

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        if (parent.childCount == 0) return
        val topChild = parent.getChildAt(if (isReversed) parent.childCount - 1 else 0)
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerPosition = adapter.getHeaderPositionForItem(topChildPosition)
        val header = getHeaderView(parent, adapter.getHeaderLayout(headerPosition))
        if (!adapter.bindHeaderData(header, headerPosition)) return
        measureHeader(parent, header)

        // A header row under the sticky header's bottom edge pushes the sticky header up.
        val nextHeader = (0 until parent.childCount).map(parent::getChildAt).firstOrNull {
            it.top <= header.bottom && it.bottom > header.bottom
        }?.takeIf {
            val position = parent.getChildAdapterPosition(it)
            position != headerPosition && adapter.isHeader(position)
        }

        c.withTranslation(y = nextHeader?.let { (it.top - header.height).toFloat() } ?: 0f) {
            header.draw(this)
        }
    }

    private fun getHeaderView(parent: RecyclerView, layoutRes: Int): View =
        headerViews.getOrPut(layoutRes) {
            LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)
        }

    private fun measureHeader(parent: RecyclerView, header: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        header.measure(
            ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, header.layoutParams.width),
            ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, header.layoutParams.height)
        )
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }
}
