/*
 * Gives a holder read and write access to one fragment's upNextGestureDetectorHelper through a
 * bound mutable property reference; no state is kept beyond the fragment receiver.
 */
package com.pelvilor.ui.videodetails

import com.pelvilor.utils.UpNextGestureDetectorHelper
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to the fragment's upNextGestureDetectorHelper property.
internal class OnVisibilityChangeUpNextHelperRef(fragment: VideoDetailsFragment): MutablePropertyReference0Impl(fragment,
        VideoDetailsFragment::class.java, "upNextGestureDetectorHelper",
        "getUpNextGestureDetectorHelper()Lcom/pelvilor/utils/UpNextGestureDetectorHelper;", 0) {
    /**
     * Each call reads the fragment's property afresh.
     */
    override fun get(): Any? {
        return (this.receiver as VideoDetailsFragment).upNextGestureDetectorHelper
    }

    /**
     * The cast to UpNextGestureDetectorHelper throws for null or any other type, so only a real
     * helper is stored.
     */
    override fun set(value: Any?) {
        (this.receiver as VideoDetailsFragment).upNextGestureDetectorHelper = value as UpNextGestureDetectorHelper
    }
}
