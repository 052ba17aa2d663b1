/*
 * Turns API failures into the api_error analytics event. OnApolloErrorEvent reduces an Apollo
 * exception to a message and a status code, then builds an OnAPIErrorEvent from them and returns
 * that event's bundle, so both cases share one parameter layout of endpoint, status code and error
 * message.
 */
package com.pelvilor.analytics

import android.os.Bundle
import com.apollographql.apollo.exception.ApolloException
import com.apollographql.apollo.exception.ApolloHttpException
import com.pelvilor.analytics.AnalyticsConstants.Keys
import com.pelvilor.extension.putAnalyticsString
import java.net.HttpURLConnection

sealed class APIErrorEvent : AnalyticsEvent {
    class OnApolloErrorEvent(private val from: String, private val exception: ApolloException) : APIErrorEvent() {
        override val event: String
            get() = Keys.API_ERROR_EVENT

        override val params: Bundle?
            get() {
                // Prefers the message of the exception's cause over the exception's own message;
                // when neither exists, the message becomes an empty string.
                val msg = if (exception.cause != null && exception.cause?.message != null) exception.cause?.message else exception.message
                val message = msg ?: ""
                // Only ApolloHttpException carries a real status code; any other Apollo error is
                // reported with 200 (HTTP_OK).
                val code = if (exception is ApolloHttpException) {
                    exception.code()
                } else {
                    HttpURLConnection.HTTP_OK
                }
                return OnAPIErrorEvent(from, code, message).params
            }
    }

    class OnAPIErrorEvent(private val endpoint: String, private val statusCode: Int, private val errorMessage: String) : APIErrorEvent() {
        override val params: Bundle?
            get() {
                val bundle = Bundle()
                bundle.putAnalyticsString(Keys.ENDPOINT_KEY, endpoint)
                bundle.putInt(Keys.STATUS_CODE_KEY, statusCode)
                bundle.putAnalyticsString(Keys.ERROR_MESSAGE_KEY, errorMessage)
                return bundle
            }

        override val event: String
            get() = Keys.API_ERROR_EVENT
    }
}
