/*
 * Exposes the fragment's upNextGestureDetectorHelper as a bound mutable property reference, so
 * code holding this object reads or replaces the helper on that one fragment instance; nothing is
 * cached here.
 */
package com.pelvilor.ui.videodetails

import com.pelvilor.utils.UpNextGestureDetectorHelper
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to the fragment's upNextGestureDetectorHelper property.
internal class DelayedForcedCloseUpNextHelperRef(fragment: VideoDetailsFragment): MutablePropertyReference0Impl(fragment,
        VideoDetailsFragment::class.java, "upNextGestureDetectorHelper",
        "getUpNextGestureDetectorHelper()Lcom/pelvilor/utils/UpNextGestureDetectorHelper;", 0) {
    /**
     * The receiver is cast back to the fragment on each read, so the current helper is returned.
     */
    override fun get(): Any? {
        return (this.receiver as VideoDetailsFragment).upNextGestureDetectorHelper
    }

    /**
     * A null or differently typed value fails the cast and throws.
     */
    override fun set(value: Any?) {
        (this.receiver as VideoDetailsFragment).upNextGestureDetectorHelper = value as UpNextGestureDetectorHelper
    }
}
