/*
 * Controller dialog fragment that builds the stock MediaRouteControllerDialog with the app's own
 * theme.
 */
package com.pelvilor.chromecast

import android.content.Context
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import com.pelvilor.R

class RecountMediaRouteControllerDialogFragment : MediaRouteControllerDialogFragment() {
    override fun onCreateControllerDialog(context: Context, savedInstanceState: Bundle?): MediaRouteControllerDialog =
        MediaRouteControllerDialog(context, R.style.RecountMediaRouteControllerDialog)
}
