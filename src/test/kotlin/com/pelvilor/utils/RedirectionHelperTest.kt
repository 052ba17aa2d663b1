package com.pelvilor.utils

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetSocketAddress

class RedirectionHelperTest {

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            when (exchange.requestURI.path) {
                "/moved" -> exchange.responseHeaders.add("Location", "/here").also { exchange.sendResponseHeaders(302, -1) }
                "/here" -> exchange.sendResponseHeaders(200, -1)
                else -> exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    /** A relative Location is followed from the URL that answered with it. */
    @Test
    fun relativeRedirectIsResolvedAgainstTheAnsweringUrl() =
        assertEquals("$base/here", runBlocking { RedirectionHelper.getLastURL("$base/moved") })

    /** An answer that is neither 200 nor a redirect ends the chain with no URL. */
    @Test
    fun answerWithoutLocationGivesNoUrl() =
        assertEquals("", runBlocking { RedirectionHelper.getLastURL("$base/gone") })
}
