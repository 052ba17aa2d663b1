/*
 * Contract for every analytics event: a name plus an optional parameter bundle.
 */
package com.pelvilor.analytics

import android.os.Bundle

interface AnalyticsEvent {
    val params: Bundle?
    val event: String
}
