// Stand-in for firebase-common-ktx's `Firebase` (no ktx of the served firebase-common 20.0.0 era is
// served): the receiver of the `Firebase.analytics` and `Firebase.crashlytics` accessors.
package com.google.firebase.ktx

object Firebase
