/*
 * Runs an Apollo call on the IO dispatcher and retries it once if it throws, returns no response
 * or reports errors. A failure on the second attempt is thrown.
 */
package com.pelvilor.data

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.coroutines.toDeferred
import com.apollographql.apollo.exception.ApolloException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> ApolloCall<T>.execute(isSecondAttempt: Boolean = false): T {
  return withContext(Dispatchers.IO) {
    val response = try {
      clone().toDeferred().await()
    } catch (e: Exception) {
      // On the first attempt, an exception becomes null so the elvis operator below retries.
      if (isSecondAttempt) throw e else null
    }
    response?.run {
      when {
        hasErrors() && isSecondAttempt -> throw ApolloException(errors().first().message())
        hasErrors() -> execute(true)
        else -> data()!!
      }
    } ?: execute(true)
  }
}
