package com.pelvilor.ui.common

/**
 * A row of a list with sticky headers.
 */
interface StickyItem {
    val type: StickyItemType
}
