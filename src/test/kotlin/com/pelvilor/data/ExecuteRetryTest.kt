/*
 * Runs a real Apollo HomepageQuery against an in-process HTTP server. The server takes one queued
 * JSON answer per request and counts the requests. This pins down how execute handles GraphQL
 * errors: a first error answer is retried once, and a second error ends in an ApolloException.
 * Each test queues exactly two answers, so a third request would find the queue empty and
 * removeFirst would throw.
 */
package com.pelvilor.data

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.exception.ApolloException
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.HomepageQuery
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ExecuteRetryTest {

    private val answers = ArrayDeque<String>()
    private var requests = 0
    /**
     * Port 0 lets the system choose a free port. The call's URL reads it back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/graphql") { exchange ->
            requests++
            val body = answers.removeFirst().toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val call = ApolloClient.builder().serverUrl("http://127.0.0.1:${server.address.port}/graphql").build()
        .query(HomepageQuery(Input.fromNullable(0), Input.fromNullable(1)))

    /**
     * Stops the server without delay after each test.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun graphQlErrorIsRetriedOnce() {
        answers += listOf("""{"errors":[{"message":"busy"}]}""", """{"data":{"homepage":[]}}""")
        assertEquals(emptyList<Any>(), runBlocking { call.execute() }.homepage)
        assertEquals(2, requests)
    }

    @Test
    fun secondGraphQlErrorEndsInApolloExceptionWithTheFirstMessage() {
        answers += listOf("""{"errors":[{"message":"busy"}]}""", """{"errors":[{"message":"gone"},{"message":"x"}]}""")
        val error = runCatching { runBlocking { call.execute() } }.exceptionOrNull()
        assertTrue(error is ApolloException)
        // The message is the first one of the second answer, "gone". It is neither the first
        // answer's "busy" nor the second answer's "x".
        assertEquals("gone", error?.message)
        assertEquals(2, requests)
    }
}
