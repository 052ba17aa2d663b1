package com.pelvilor.ui.common

import android.view.View
import androidx.annotation.LayoutRes

/**
 * What an adapter tells [StickHeaderItemDecoration] about its headers.
 */
interface StickyHeaderInterface {

    /**
     * The position of the header that the item at itemPosition belongs to.
     */
    fun getHeaderPositionForItem(itemPosition: Int): Int

    @LayoutRes
    fun getHeaderLayout(headerPosition: Int): Int

    /**
     * Fills the sticky header view; false means there is nothing to draw.
     */
    fun bindHeaderData(header: View, headerPosition: Int): Boolean

    fun isHeader(itemPosition: Int): Boolean
}
