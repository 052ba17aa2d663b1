package com.pelvilor.ui.common

/**
 * The ordinals double as RecyclerView view types.
 */
enum class StickyItemType {
    HEADER,
    ITEM,
    FOOTER
}
