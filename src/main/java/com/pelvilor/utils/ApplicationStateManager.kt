/*
 * Tracks, in a companion field shared by the whole process, whether the app is in the foreground
 * or background. The field is updated only while an instance is registered as a lifecycle
 * observer.
 */
package com.pelvilor.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ApplicationStateManager : LifecycleObserver {

    companion object {
        /**
         * Starts as foreground and stays there until the first ON_STOP arrives.
         */
        var applicationState = ApplicationState.STATE_FOREGROUND
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForeground() {
        applicationState = ApplicationState.STATE_FOREGROUND
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackground() {
        applicationState = ApplicationState.STATE_BACKGROUND
    }

    enum class ApplicationState {
        STATE_BACKGROUND,
        STATE_FOREGROUND
    }
}
