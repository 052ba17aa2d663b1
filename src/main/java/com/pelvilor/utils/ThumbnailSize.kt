package com.pelvilor.utils

import android.content.Context
import com.pelvilor.R
import kotlin.math.roundToInt

/**
 * This is a util class which returns the thumbnail sizes
 * Uses [DeviceDimensions]
 */
@Suppress("DEPRECATION")
object ThumbnailSize {

    /**
     * Stays 0 until init runs, so until then LIVE_VIDEO returns the same size as POST.
     */
    private var wireTimelineWidth: Int = 0

    fun init(context: Context) {
        wireTimelineWidth = context.resources.getDimension(R.dimen.wire_timeline_width).roundToInt()
    }

    /**
     * Thumbnail dimensions
     *
     * @return The thumbnail size
     */
    fun getSize(type: ThumbnailType): Int {
        val width = when (type) {
            ThumbnailType.POST -> DeviceDimensions.width
            ThumbnailType.LIVE_VIDEO -> {
                DeviceDimensions.width - wireTimelineWidth
            }
        }
        // Doubled: a 1080 width gives 2160, and LIVE_VIDEO with a 200 timeline gives (1080 - 200)
        // * 2 = 1760.
        return width * 2
    }
}
