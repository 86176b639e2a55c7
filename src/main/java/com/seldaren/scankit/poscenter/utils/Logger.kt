/*
 * Writes each message to logcat at once. When a server URL has been set, it also queues a POST of
 * "level/tag: message" on one daemon thread. The single-thread executor keeps lines in call order
 * and keeps network work off the caller. init may be called again at any time; lines logged after
 * that go to the new URL, and lines logged before any init reach only logcat.
 */
package com.seldaren.scankit.poscenter.utils

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/** Logs to logcat and sends each line to the log server, off the main thread and in call order. */
object Logger {
    private const val DEFAULT_TAG = "ScanKit.Poscenter"
    private const val TIMEOUT_MS = 3000

    /**
     * A daemon thread, so pending sends never keep the process's JVM alive.
     */
    private val sender = Executors.newSingleThreadExecutor { Thread(it, "log-sender").apply { isDaemon = true } }

    @Volatile
    private var serverUrl: String? = null

    fun init(serverUrl: String) {
        this.serverUrl = serverUrl
    }

    fun d(message: String, tag: String = DEFAULT_TAG) = log(Log.DEBUG, "D", tag, message)

    fun i(message: String, tag: String = DEFAULT_TAG) = log(Log.INFO, "I", tag, message)

    fun w(message: String, tag: String = DEFAULT_TAG) = log(Log.WARN, "W", tag, message)

    private fun log(priority: Int, level: String, tag: String, message: String) {
        Log.println(priority, tag, message)
        // The URL is captured when the line is logged, so a line queued before a later init still
        // goes to the old server.
        val url = serverUrl ?: return
        val line = "$level/$tag: $message"
        sender.execute { send(url, line) }
    }

    private fun send(url: String, line: String) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8")
            connection.outputStream.use { it.write(line.toByteArray(Charsets.UTF_8)) }
            // Reading responseCode waits for the server's answer, so each request finishes before
            // disconnect and before the next queued line starts.
            connection.responseCode
            connection.disconnect()
        } catch (e: Exception) {
            Log.w(DEFAULT_TAG, "Log server $url not reached: $e")
        }
    }
}
