package com.pelvilor.utils

/**
 * Action necessary to be executed in order to watch for orientation changes
 */
enum class SensorStateChangeAction {
    WATCH_FOR_LANDSCAPE_CHANGES,
    SWITCH_FROM_LANDSCAPE_TO_STANDARD,
    WATCH_FOR_PORTRAIT_CHANGES,
    SWITCH_FROM_PORTRAIT_TO_STANDARD
}
