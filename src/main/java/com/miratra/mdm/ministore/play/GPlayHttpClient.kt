package com.miratra.mdm.ministore.play

import com.quatetix.gplayapi.ServerResponse
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton

/** HTTP transport of the Play calls. */
@Singleton
class GPlayHttpClient @Inject constructor() {

    /** An answer's status and body. */
    class Answer(val code: Int, val body: ByteArray) {
        val isSuccessful: Boolean get() = code in 200..299

        /** The message of the [ServerResponse] error envelope a refused call carries, or null. */
        fun errorMessage(): String? = runCatching { ServerResponse.parseFrom(body) }.getOrNull()
            ?.takeIf { it.hasError() }?.error?.message

        fun text(): String = body.toString(Charsets.UTF_8)
    }

    /** GET [url] with [token] as the bearer credential. */
    fun get(url: String, token: String): Answer = call(url, "GET", token, null)

    /** POST the JSON [json] to [url], with [token] as the bearer credential when there is one. */
    fun postJson(url: String, token: String?, json: String): Answer = call(url, "POST", token, json)

    private fun call(url: String, method: String, token: String?, json: String?): Answer {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Accept", "application/json, application/x-protobuf")
            if (!token.isNullOrEmpty()) connection.setRequestProperty("Authorization", "Bearer $token")
            if (json != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            // A refusal's body (the error envelope) comes on the error stream, which may be absent.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return Answer(code, stream?.use { it.readBytes() } ?: ByteArray(0))
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000
    }
}
