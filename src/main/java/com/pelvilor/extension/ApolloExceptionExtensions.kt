package com.pelvilor.extension

import android.content.Context
import com.apollographql.apollo.exception.ApolloException
import com.pelvilor.analytics.APIErrorEvent
import com.pelvilor.analytics.AnalyticsHelper

/**
 * Logs an api_error event for the failed operation; nothing is sent without a context, i.e. from
 * a detached fragment.
 */
fun ApolloException.sendToAnalytics(operationName: String, context: Context?) {
    context ?: return
    AnalyticsHelper.sendEvent(APIErrorEvent.OnApolloErrorEvent(operationName, this))
}
