/*
 * Starts a LocalApkServer over a file in the app's cache and speaks raw HTTP/1.1 to it over
 * loopback, one socket per request. The request helper sends a request line and a Host header,
 * reads until the server closes the connection, and splits the reply at the first blank line into
 * status, headers and body. GET and HEAD on the served path must both report the file's length,
 * only GET may carry the body, another path must get 404, and the delivery count must end at one.
 */
package com.miratra.mdm.provisioning

import com.miratra.mdm.provisioning.qr.LocalApkServer
import java.io.File
import java.net.Socket
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalApkServerTest {

    @Test
    fun servesTheApkForGetAndHeadOnItsPathOnly() {
        val apk = File(RuntimeEnvironment.getApplication().cacheDir, LocalApkServer.APK_FILE_NAME)
        // Byte i holds i mod 256 after toByte truncation, so index 300 holds 44; a reordered or
        // dropped span of the body fails the array comparison.
        val bytes = ByteArray(70_000) { it.toByte() }
        apk.writeBytes(bytes)
        val server = LocalApkServer(apk)
        // start returns a nullable port; the !! makes a failed start throw here instead of inside
        // request.
        val port = server.start()!!
        try {
            val get = request(port, "GET /switch.apk HTTP/1.1")
            assertEquals("HTTP/1.1 200 OK", get.status)
            assertEquals("${bytes.size}", get.headers["Content-Length"])
            assertArrayEquals(bytes, get.body)

            val head = request(port, "HEAD /switch.apk HTTP/1.1")
            assertEquals("HTTP/1.1 200 OK", head.status)
            assertEquals("${bytes.size}", head.headers["Content-Length"])
            assertEquals(0, head.body.size)

            assertEquals("HTTP/1.1 404 Not Found", request(port, "GET /other.apk HTTP/1.1").status)
            // After a GET, a HEAD and a 404, the count must be exactly one.
            assertEquals(1, server.deliveryCount)
        } finally {
            // Stopping in finally releases the port even when an assertion above fails.
            server.stop()
        }
    }

    private class Response(val status: String, val headers: Map<String, String>, val body: ByteArray)

    private fun request(port: Int, requestLine: String): Response = Socket("127.0.0.1", port).use { socket ->
        socket.getOutputStream().write("$requestLine\r\nHost: 127.0.0.1\r\n\r\n".toByteArray(Charsets.US_ASCII))
        /**
         * readBytes reads to end of stream, so this returns only once the server closes the
         * connection.
         */
        val raw = socket.getInputStream().readBytes()
        /**
         * Finds the first CRLF CRLF. The range ends at size - 4 so that it + 3 stays inside the
         * array, and first throws if no blank line arrived.
         */
        val split = (0..raw.size - 4).first {
            raw[it] == '\r'.code.toByte() && raw[it + 1] == '\n'.code.toByte() &&
                raw[it + 2] == '\r'.code.toByte() && raw[it + 3] == '\n'.code.toByte()
        }
        /**
         * Only the head before the blank line is decoded. The first line is the status, and each
         * header is cut at its first colon, so a repeated name keeps its last value.
         */
        val lines = String(raw, 0, split, Charsets.US_ASCII).split("\r\n")
        Response(
            status = lines.first(),
            headers = lines.drop(1).associate { it.substringBefore(':') to it.substringAfter(':').trim() },
            body = raw.copyOfRange(split + 4, raw.size),
        )
    }
}
