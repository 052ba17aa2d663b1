/*
 * Reads a route's Cast device name from its extras, or null.
 */
package com.pelvilor.extension

import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastDevice

val MediaRouter.RouteInfo.friendlyName: String?
    get() = CastDevice.getFromBundle(extras)?.friendlyName
