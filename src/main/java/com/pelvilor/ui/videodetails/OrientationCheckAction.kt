package com.pelvilor.ui.videodetails

import android.content.pm.ActivityInfo

// Lets the user rotate freely when system rotation is enabled, otherwise watches the sensor.
internal class OrientationCheckAction(val fragment: VideoDetailsFragment): () -> Unit {
    override fun invoke() {
        if (fragment.isRotationSettingsEnabled()) {
            fragment.mainActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        } else {
            // Starts the sensor after 100 ms; if the view is gone, nothing is posted.
            fragment.view?.postDelayed(OrientationSensorRunnable(this), VideoDetailsFragment.ORIENTATION_HELPER_RESTART_SENSOR_DELAY)
        }
    }
}
