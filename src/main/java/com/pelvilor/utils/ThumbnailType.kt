/*
 * Chooses the width ThumbnailSize.getSize starts from: the full device width, or that width minus
 * the wire timeline.
 */
package com.pelvilor.utils

enum class ThumbnailType { POST, LIVE_VIDEO }
