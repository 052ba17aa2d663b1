// Stand-in for firebase-crashlytics-ktx: only Crashlytics 18.4.3+ is served, too new for this build,
// so `Firebase.crashlytics` records non-fatal exceptions to the log.
package com.google.firebase.crashlytics.ktx

import android.util.Log
import com.google.firebase.ktx.Firebase

val Firebase.crashlytics: Crashlytics
    get() = Crashlytics

object Crashlytics {
    fun recordException(throwable: Throwable) {
        Log.e("Crashlytics", "Non-fatal exception", throwable)
    }
}
