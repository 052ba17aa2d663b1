/*
 * Wraps one fragment's videoCloseGestureDetectorHelper as a bound mutable property reference, so a
 * holder reads or replaces the close-gesture helper on that instance; no copy of the helper is
 * kept here.
 */
package com.pelvilor.ui.videodetails

import com.pelvilor.utils.VideoCloseGestureDetectorHelper
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to the fragment's videoCloseGestureDetectorHelper property.
internal class IsDraggingViewCloseHelperRef(fragment: VideoDetailsFragment): MutablePropertyReference0Impl(fragment,
        VideoDetailsFragment::class.java, "videoCloseGestureDetectorHelper",
        "getVideoCloseGestureDetectorHelper()Lcom/pelvilor/utils/VideoCloseGestureDetectorHelper;", 0) {
    /**
     * The receiver passed to the constructor is cast back to the fragment on each call.
     */
    override fun get(): Any? {
        return (this.receiver as VideoDetailsFragment)
                .videoCloseGestureDetectorHelper
    }

    /**
     * Only a VideoCloseGestureDetectorHelper is accepted; null or any other type throws at the
     * cast.
     */
    override fun set(value: Any?) {
        (this.receiver as VideoDetailsFragment)
                .videoCloseGestureDetectorHelper = value as VideoCloseGestureDetectorHelper
    }
}
