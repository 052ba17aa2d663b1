/*
 * A HEADER entry carrying a title; entries with equal titles are equal.
 */
package com.pelvilor.ui.home

import com.pelvilor.ui.common.StickyItem
import com.pelvilor.ui.common.StickyItemType

data class HomePostHeaderStickyItem(val title: String) : StickyItem {
    override val type = StickyItemType.HEADER
}
