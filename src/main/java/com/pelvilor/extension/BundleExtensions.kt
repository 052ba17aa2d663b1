package com.pelvilor.extension

import android.os.Bundle
import com.pelvilor.analytics.AnalyticsConstants

/**
 * Puts a string cut to the analytics limits: key to ANALYTICS_KEY_MAX_CHAR characters, value to
 * ANALYTICS_VALUE_MAX_CHAR. A null value is stored as null.
 */
fun Bundle.putAnalyticsString(key: String, value: String?) = putString(
    key.take(AnalyticsConstants.ANALYTICS_KEY_MAX_CHAR),
    value?.take(AnalyticsConstants.ANALYTICS_VALUE_MAX_CHAR)
)
