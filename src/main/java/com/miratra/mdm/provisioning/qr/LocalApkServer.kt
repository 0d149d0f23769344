package com.miratra.mdm.provisioning.qr

import com.miratra.mdm.utils.FileLogger
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.StandardCharsets
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * A tiny, throwaway HTTP/1.1 server that delivers an APK to a device that is being provisioned.
 *
 * The surface is intentionally minimal:
 *
 *  - `GET` / `HEAD` for exactly one path; everything else is `404`.
 *  - `application/vnd.android.package-archive` with a correct `Content-Length`.
 *  - Fixed-size worker pool, so a burst of requests cannot exhaust threads or file handles.
 *  - Read timeout on every socket so an idle, half-open client can never pin a worker.
 */
class LocalApkServer(private val apkFile: File) {

    /**
     * Volatile because stop() may run on a different thread from start().
     */
    @Volatile
    private var serverSocket: ServerSocket? = null

    private val servedPath = "/$APK_FILE_NAME"

    private val requestExecutor: ExecutorService = Executors.newFixedThreadPool(MAX_CONCURRENT_REQUESTS)
    private val acceptExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /** Number of complete APK deliveries. */
    private val servedCount = AtomicInteger()
    val deliveryCount: Int get() = servedCount.get()

    /**
     * Starts the server.
     *
     * @return the port the server is now listening on, or null if the APK is unreadable or no
     * port could be bound.
     */
    fun start(): Int? {
        // Throws IllegalStateException on a second start() while running.
        check(serverSocket == null) { "The provisioning server is already running" }
        if (!apkFile.isFile || !apkFile.canRead()) {
            FileLogger.log(TAG, "Not starting: the APK to serve is unreadable.")
            return null
        }

        // On a bind failure start() returns null and serverSocket stays null.
        val socket = runCatching { ServerSocket(EPHEMERAL_PORT) }
            .onFailure { FileLogger.log(TAG, "Could not bind a provisioning port: ${it.message}") }
            .getOrNull() ?: return null
        serverSocket = socket
        acceptExecutor.execute { acceptLoop(socket) }
        FileLogger.log(TAG, "Provisioning server listening on port ${socket.localPort}.")
        return socket.localPort
    }

    /** Stops accepting connections and releases the port. Safe to call more than once. */
    fun stop() {
        val socket = serverSocket ?: return
        // Cleared before closing so that a second stop() returns at the null check.
        serverSocket = null
        runCatching { socket.close() }
        // Closing the socket makes accept() throw, so acceptLoop returns. shutdownNow then only
        // interrupts the accept thread.
        acceptExecutor.shutdownNow()
        requestExecutor.shutdown()
        // Gives in-flight deliveries up to SHUTDOWN_WAIT_SECONDS to finish. An interrupt while
        // waiting is swallowed so stop() still logs and returns.
        runCatching { requestExecutor.awaitTermination(SHUTDOWN_WAIT_SECONDS, TimeUnit.SECONDS) }
        FileLogger.log(TAG, "Provisioning server stopped after ${servedCount.get()} delivery attempt(s).")
    }

    private fun acceptLoop(socket: ServerSocket) {
        while (!socket.isClosed) {
            val client = try {
                socket.accept()
            } catch (e: IOException) {
                return // Closed by stop().
            }
            // After stop() the pool rejects new tasks, so the accepted socket is closed here
            // rather than left open.
            runCatching { requestExecutor.execute { serve(client) } }
                .onFailure { runCatching { client.close() } }
        }
    }

    private fun serve(client: Socket) {
        client.use { socket ->
            runCatching { socket.soTimeout = REQUEST_TIMEOUT_MILLIS }
            runCatching {
                val input = BufferedReader(InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII))
                // A closed stream yields null and an over-long line is dropped. Either way the
                // socket closes without any reply.
                val requestLine = input.readLine()?.takeIf { it.length <= MAX_REQUEST_LINE_LENGTH }
                    ?: return@runCatching

                val parts = requestLine.split(' ')
                // A request line with no space gives a null path, which falls through to 404. The
                // method is upper-cased, so "get" is accepted.
                val method = requestLine.substringBefore(' ').uppercase()
                // Ignore any query string.
                val path = parts.getOrNull(1)?.substringBefore('?')

                val output = BufferedOutputStream(socket.getOutputStream())
                if ((method != "GET" && method != "HEAD") || path != servedPath) {
                    writeNotFound(output)
                    return@runCatching
                }

                // Read once, so the Content-Length header and the log line report the same number.
                val length = apkFile.length()
                writeHeaders(output, length)
                if (method == "HEAD") {
                    // Headers only.
                    output.flush()
                    return@runCatching
                }

                apkFile.inputStream().use { apk -> apk.copyTo(output, COPY_BUFFER_BYTES) }
                output.flush()
                // Counted only after the whole body is copied and flushed. HEAD requests, 404s and
                // failed transfers never increment it.
                servedCount.incrementAndGet()
                FileLogger.log(TAG, "Served the APK ($length bytes) to a provisioning client.")
            }.onFailure { error ->
                // Includes the expected SocketTimeoutException / peer-reset. Never fatal.
                FileLogger.log(TAG, "A provisioning request failed: ${error.javaClass.simpleName}")
            }
        }
    }

    private fun writeHeaders(output: BufferedOutputStream, length: Long) {
        val headers = "HTTP/1.1 200 OK\r\n" +
            "Content-Type: application/vnd.android.package-archive\r\n" +
            "Content-Length: $length\r\n" +
            "Connection: close\r\n\r\n"
        output.write(headers.toByteArray(StandardCharsets.US_ASCII))
    }

    private fun writeNotFound(output: BufferedOutputStream) {
        val body = "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
        output.write(body.toByteArray(StandardCharsets.US_ASCII))
        output.flush()
    }

    /** A LAN address of this device, its interface, and whether that interface looks like a hotspot. */
    data class HostAddress(val host: String, val interfaceName: String, val isHotspot: Boolean)

    companion object {
        /** File name of the served APK; the served path is derived from it. */
        const val APK_FILE_NAME = "switch.apk"

        /** Lets the OS pick a free port. */
        private const val EPHEMERAL_PORT = 0
        private const val MAX_CONCURRENT_REQUESTS = 2
        private const val MAX_REQUEST_LINE_LENGTH = 2048
        /**
         * soTimeout applies to each blocking read, not to the request as a whole.
         */
        private const val REQUEST_TIMEOUT_MILLIS = 20000
        private const val COPY_BUFFER_BYTES = 64 * 1024
        private const val SHUTDOWN_WAIT_SECONDS = 3L
        private const val TAG = "LocalApkServer"

        /**
         * Picks the best IPv4 address for other devices to reach this server on, preferring a
         * Wi-Fi hotspot interface.
         */
        fun preferredHostAddress(): HostAddress? {
            val candidates = runCatching { NetworkInterface.getNetworkInterfaces()?.toList() }
                .getOrNull()
                .orEmpty()
                .filter { runCatching { it.isUp && !it.isLoopback && !it.isPointToPoint }.getOrDefault(false) }
                .flatMap { nic ->
                    nic.inetAddresses
                        .toList()
                        .filterIsInstance<Inet4Address>()
                        .filterNot { it.isLoopbackAddress || it.isLinkLocalAddress }
                        .mapNotNull { address -> address.hostAddress?.let { HostAddress(it, nic.name, looksLikeHotspot(nic.name)) } }
                }

            // Returns the first hotspot-looking address in enumeration order, otherwise the first
            // candidate, or null when none qualify.
            return candidates.firstOrNull { it.isHotspot } ?: candidates.firstOrNull()
        }

        /** Guesses from the interface name whether it is a hotspot interface. */
        private fun looksLikeHotspot(interfaceName: String): Boolean {
            val name = interfaceName.lowercase()
            // "wlan1" must match exactly, unlike the other prefixes.
            return name.startsWith("ap") || name.startsWith("swlan") ||
                name.startsWith("wigig") || name == "wlan1"
        }
    }
}
