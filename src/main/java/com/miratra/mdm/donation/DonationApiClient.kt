/*
 * Sends JSON POST requests to the donation server and turns the replies into typed objects. Both
 * public calls go through post. post reads the base address from RemovalStateStore on every
 * request, so a changed setting is used at the next call. post does its blocking network work on
 * the IO dispatcher and disconnects the connection in its finally block, whether the reply parses
 * or an exception is thrown.
 */
package com.miratra.mdm.donation

import com.google.gson.Gson
import com.miratra.mdm.removal.RemovalStateStore
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The donation server: `POST <base>donation-create` `{"amountAgorot","currency"}` answers a
 * [DonationSession]; `POST <base>donation-status` `{"requestId"}` answers `{"status"}`. A refusal
 * answers non-2xx with `{"message"}`, which becomes the thrown exception's message. The base
 * address is the setting [KEY_BASE_URL] in `secure_guard_prefs`; while it is unset every call fails.
 */
@Singleton
class DonationApiClient @Inject constructor(
    private val gson: Gson,
    private val stateStore: RemovalStateStore,
) {
    /**
     * The amount travels in agorot with the currency fixed to ILS. DonationManager multiplies by
     * 100 before calling, so a 25-shekel donation arrives here as 2500.
     */
    suspend fun createPayment(amountAgorot: Int): DonationSession =
        post("donation-create", mapOf("amountAgorot" to amountAgorot, "currency" to "ILS"), DonationSession::class.java)

    /**
     * StatusReply only lets Gson map the {"status"} object; callers get the bare enum value.
     */
    suspend fun paymentStatus(requestId: String): DonationPaymentStatus =
        post("donation-status", mapOf("requestId" to requestId), StatusReply::class.java).status

    private suspend fun <T> post(path: String, payload: Any, reply: Class<T>): T = withContext(Dispatchers.IO) {
        val base = stateStore.setting(KEY_BASE_URL)
        if (base.isNullOrBlank()) throw IOException("$KEY_BASE_URL is not set")
        val body = gson.toJson(payload).toByteArray(StandardCharsets.UTF_8)
        // The path is resolved against the base, so a base ending in a slash such as .../api/
        // gives .../api/donation-create. Without the slash, the last segment api is replaced.
        val connection = URL(URL(base), path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            // Redirects are not followed, so a 3xx reply falls into the non-2xx branch and is
            // thrown as an error.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = 20_000
            connection.readTimeout = 30_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            // errorStream can be null; the safe-call chain then turns the body into an empty
            // string.
            val text = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (code !in 200..299) {
                // A body that is not JSON or has no message falls back to "HTTP <code>". For
                // example, a 502 carrying an HTML page throws "HTTP 502".
                val message = runCatching { gson.fromJson(text, ErrorReply::class.java)?.message }.getOrNull()
                throw IOException(message ?: "HTTP $code")
            }
            // Gson gives null for an empty body, so an empty 2xx reply is turned into an
            // IOException rather than a null result.
            gson.fromJson(text, reply) ?: throw IOException("empty reply")
        } finally {
            connection.disconnect()
        }
    }

    private class StatusReply(val status: DonationPaymentStatus)

    private class ErrorReply(val message: String?)

    companion object {
        const val KEY_BASE_URL = "donation_api_base_url"
    }
}
