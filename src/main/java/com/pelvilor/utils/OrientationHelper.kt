/*
 * Two-stage orientation state machine. startSensor sets a watch mode and enables the sensor. The
 * device must first tilt into one band of degrees and then into a second band. Only then does the
 * callback fire, once, and the sensor is stopped.
 */
package com.pelvilor.utils

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import androidx.annotation.IntRange

class OrientationHelper(val context : Context, val doOnSensorOrientationChanged : () -> Unit)
    : OrientationEventListener(context, SensorManager.SENSOR_DELAY_NORMAL) {

    /**
     * Null means stopped. Every branch compares against a specific value, so events arriving after
     * stopSensor change nothing.
     */
    private var sensorStateChanges: SensorStateChangeAction? = null

    fun startSensor(sensorStateChanges: SensorStateChangeAction) {
        this.sensorStateChanges = sensorStateChanges
        enable()
    }

    fun stopSensor() {
        sensorStateChanges = null
        disable()
    }

    override fun onOrientationChanged(@IntRange(from = 0, to = 359) orientation: Int) {

        // Unknown readings are skipped so they never fall into any band.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return

        when {

            // Landscape watch, first stage: 60–120 or 240–300 degrees, for example 90, moves to
            // the second stage.
            sensorStateChanges == SensorStateChangeAction.WATCH_FOR_LANDSCAPE_CHANGES &&
            ((60 <= orientation && 120 >= orientation)
            || (240 <= orientation && 300 >= orientation)) -> {
                sensorStateChanges = SensorStateChangeAction.SWITCH_FROM_LANDSCAPE_TO_STANDARD
            }
            // Second stage: 0–40 or 320–359 fires the callback. stopSensor then clears the state,
            // so it fires only once per start.
            sensorStateChanges == SensorStateChangeAction.SWITCH_FROM_LANDSCAPE_TO_STANDARD &&
            (orientation <= 40 || orientation >= 320) -> {
                doOnSensorOrientationChanged()
                stopSensor()
            }
            // Portrait watch, first stage: 300–359 or 0–45 degrees.
            sensorStateChanges == SensorStateChangeAction.WATCH_FOR_PORTRAIT_CHANGES &&
            (300 <= orientation && 359 >= orientation
            || orientation >= 0 && 45 >= orientation) -> {
                sensorStateChanges = SensorStateChangeAction.SWITCH_FROM_PORTRAIT_TO_STANDARD
            }
            // Second stage: 60–130 or 240–300. A reading of exactly 300 counts for both portrait
            // stages.
            sensorStateChanges == SensorStateChangeAction.SWITCH_FROM_PORTRAIT_TO_STANDARD &&
            (240 <= orientation && 300 >= orientation
            || 60 <= orientation && 130 >= orientation) -> {
                doOnSensorOrientationChanged()
                stopSensor()
            }


        }
    }
}
