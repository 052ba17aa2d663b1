/*
 * Runs the Python backend script as a child process on a fixed port and talks to its control
 * endpoints over HTTP. If something already listens on the port, start resets it instead of
 * launching a second copy. stop ends only a process this object launched itself.
 */
package com.pelvilor

import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL

/** Starts stubs/backend.py on the port the app's settings name, once per test JVM, and drives its controls. */
object Backend {
    private const val PORT = 8765
    private var process: Process? = null

    private fun up() = runCatching { Socket("127.0.0.1", PORT).close() }.isSuccess

    fun start() {
        if (up()) return reset()
        process = ProcessBuilder("python3", File("stubs/backend.py").absolutePath, "--port", "$PORT")
            .inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        // Polls the port up to 100 times, 100 ms apart, so startup may take about 10 s before this
        // fails.
        repeat(100) { if (up()) return; Thread.sleep(100) }
        error("backend stand-in did not start")
    }

    fun stop() {
        process?.apply { destroy(); waitFor() }
        process = null
    }

    /**
     * With a body the request is a POST. Without one it stays a GET.
     */
    fun control(path: String, body: String? = null): String =
        (URL("http://127.0.0.1:$PORT/control/$path").openConnection() as HttpURLConnection).run {
            if (body != null) {
                doOutput = true
                requestMethod = "POST"
                outputStream.use { it.write(body.toByteArray()) }
            }
            inputStream.bufferedReader().readText()
        }

    fun reset() {
        control("reset", "{}")
    }
}
