/*
 * Starts the fragment's orientation sensor in a mode chosen from the fragment's configuration
 * orientation; because it runs posted on the view, that orientation is read at run time.
 */
package com.pelvilor.ui.videodetails

import android.content.res.Configuration.ORIENTATION_PORTRAIT
import com.pelvilor.utils.SensorStateChangeAction

// Starts watching for the orientation opposite to the current one.
internal class OrientationSensorRunnable(private val action: OrientationCheckAction): Runnable {
    override fun run() {
        // If orientationHelper is null, no sensor starts.
        action.fragment.orientationHelper?.startSensor(
                if (action.fragment.currentConfigurationOrientation != ORIENTATION_PORTRAIT) {
                    SensorStateChangeAction.WATCH_FOR_LANDSCAPE_CHANGES
                } else {
                    SensorStateChangeAction.WATCH_FOR_PORTRAIT_CHANGES
                })
    }
}
