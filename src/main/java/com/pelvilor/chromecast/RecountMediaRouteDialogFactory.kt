/*
 * Dialog factory whose controller fragment is the themed one, for route buttons that use this
 * factory.
 */
package com.pelvilor.chromecast

import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

class RecountMediaRouteDialogFactory : MediaRouteDialogFactory() {
    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment = RecountMediaRouteControllerDialogFragment()
}
