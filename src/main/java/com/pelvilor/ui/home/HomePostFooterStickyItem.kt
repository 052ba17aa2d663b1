/*
 * A single stateless footer entry for a sticky list, typed FOOTER.
 */
package com.pelvilor.ui.home

import com.pelvilor.ui.common.StickyItem
import com.pelvilor.ui.common.StickyItemType

object HomePostFooterStickyItem : StickyItem {
    override val type = StickyItemType.FOOTER
}
