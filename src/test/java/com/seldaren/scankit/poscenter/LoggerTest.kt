/*
 * Checks Logger against a local HttpServer. Lines must arrive as POST bodies in call order, with
 * level, tag and UTF-8 text intact, and a line sent to an unreachable server must be dropped
 * without holding up the lines after it. startLogSink is also used by other tests.
 */
package com.seldaren.scankit.poscenter

import com.seldaren.scankit.poscenter.utils.Logger
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun sendsLinesInOrderAndSkipsUnreachableServer() {
        val lines = LinkedBlockingQueue<String>()
        val server = startLogSink(lines)
        try {
            // Binding port 0 picks a free port, and closing the socket leaves nothing listening
            // there, so the first send fails to connect.
            val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
            Logger.init("http://127.0.0.1:$closedPort/")
            Logger.w("lost")

            Logger.init("http://127.0.0.1:${server.address.port}/")
            Logger.i("first")
            Logger.d("second", "Tag")
            Logger.w("trzeci ü")
            // Waits up to ten seconds for each line; a line that never arrives shows up as null in
            // the list.
            val received = List(3) { lines.poll(10, TimeUnit.SECONDS) }
            assertEquals(
                listOf("POST I/ScanKit.Poscenter: first", "POST D/Tag: second", "POST W/ScanKit.Poscenter: trzeci ü"),
                received
            )
            // Nothing more arrives, so the "lost" line was not retried against the new server.
            assertEquals(null, lines.poll(500, TimeUnit.MILLISECONDS))
        } finally {
            server.stop(0)
        }
    }
}

/** A log server on this machine that queues each request as "METHOD body". */
fun startLogSink(lines: LinkedBlockingQueue<String>): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { exchange ->
        lines += "${exchange.requestMethod} ${exchange.requestBody.readBytes().toString(Charsets.UTF_8)}"
        // -1 means the response has no body; the client only waits for the status.
        exchange.sendResponseHeaders(200, -1)
        exchange.close()
    }
    server.start()
    return server
}
