/*
 * Follows HTTP redirects by hand on the IO dispatcher and returns the first URL that answers 200.
 * It returns an empty string when a hop has no Location header or the hop limit runs out.
 */
package com.pelvilor.utils

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object RedirectionHelper {

    suspend fun getLastURL(startURL: String, limit: Int = 5): String = withContext(Dispatchers.IO) {
        var currentUrl = startURL
        var connection: HttpURLConnection? = null
        try {
            // The range 0..limit is inclusive, so the default limit of 5 allows up to six requests
            // before falling through to the empty result.
            for (loop in 0..limit) {
                // Closes the previous hop's connection before opening the next one; the finally
                // block closes the last.
                connection?.disconnect()
                val url = URL(currentUrl)
                connection = url.openConnection() as HttpURLConnection
                connection.instanceFollowRedirects = false
                val responseCode = connection.responseCode
                // Any other response code, including an error, is treated as a redirect.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    return@withContext currentUrl
                } else {
                    // A relative Location is resolved against the current URL; an answer with none
                    // ends the chain with no result.
                    currentUrl = URL(url, connection.getHeaderField("Location") ?: return@withContext "").toString()
                }
            }
        } finally {
            connection?.disconnect()
        }
        return@withContext ""
    }
}
