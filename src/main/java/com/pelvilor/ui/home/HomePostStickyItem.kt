/*
 * Wraps one post as an ITEM entry; two wrappers are equal exactly when their posts are equal.
 */
package com.pelvilor.ui.home

import com.pelvilor.data.model.Post
import com.pelvilor.ui.common.StickyItem
import com.pelvilor.ui.common.StickyItemType

data class HomePostStickyItem(val post: Post) : StickyItem {
    override val type = StickyItemType.ITEM
}
