package com.miratra.mdm.removal

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * HTTPS client of the removal server. Each call is one JSON POST to `<server>removal-<call>`,
 * signed with the installation's Keystore key: the signature of the body's bytes travels in
 * [SIGNATURE_HEADER]. Enrolment sends the public key the server checks later calls against.
 *
 * A non-2xx reply throws [IOException] with the server's `message`; redirects are never followed.
 */
@Singleton
class RemovalApiClient @Inject constructor(
    private val gson: Gson,
    private val stateStore: RemovalStateStore,
) {

    /** Registers this installation for a paid [option]; the server answers its installation id. */
    suspend fun enroll(option: RemovalPolicyOption): RemovalPolicy = withContext(Dispatchers.IO) {
        val request = JsonObject().apply {
            addProperty("option", option.name)
            addProperty("amountAgorot", option.amountAgorot)
            addProperty("currency", CURRENCY)
            addProperty("publicKey", encode(stateStore.publicKey().encoded))
        }
        val reply = post("removal-enroll", request)
        RemovalPolicy(
            option = option,
            amountAgorot = option.amountAgorot,
            installationId = reply.get("installationId")?.asString,
            currency = CURRENCY,
        )
    }

    suspend fun createPayment(policy: RemovalPolicy, action: RemovalAction): RemovalPaymentSession =
        withContext(Dispatchers.IO) {
            val reply = post("removal-payment", request(policy).apply { addProperty("action", action.apiValue) })
            gson.fromJson(reply, RemovalPaymentSession::class.java)
        }

    /** An unknown status counts as [RemovalPaymentStatus.PENDING]. */
    suspend fun paymentStatus(policy: RemovalPolicy, requestId: String): RemovalPaymentStatus =
        withContext(Dispatchers.IO) {
            val reply = post("removal-status", request(policy).apply { addProperty("requestId", requestId) })
            val status = reply.get("status")?.asString
            RemovalPaymentStatus.values().firstOrNull { it.name == status } ?: RemovalPaymentStatus.PENDING
        }

    /** Spends the paid request [requestId] on [action]; the server refuses an unpaid or spent one. */
    suspend fun redeem(policy: RemovalPolicy, requestId: String, action: RemovalAction) {
        withContext(Dispatchers.IO) {
            post("removal-redeem", request(policy).apply {
                addProperty("requestId", requestId)
                addProperty("action", action.apiValue)
            })
        }
    }

    /** Spends a removal [code] on [action]; the server refuses an unknown or spent one. */
    suspend fun redeemCode(policy: RemovalPolicy, code: String, action: RemovalAction) {
        withContext(Dispatchers.IO) {
            post("removal-redeem-code", request(policy).apply {
                addProperty("code", code.trim())
                addProperty("action", action.apiValue)
            })
        }
    }

    private fun request(policy: RemovalPolicy) = JsonObject().apply {
        addProperty("installationId", policy.installationId)
    }

    private fun post(call: String, request: JsonObject): JsonObject {
        val body = gson.toJson(request).toByteArray(StandardCharsets.UTF_8)
        val base = stateStore.setting(KEY_SERVER_URL) ?: DEFAULT_SERVER_URL
        val connection = URL(base + call).openConnection() as HttpsURLConnection
        try {
            connection.apply {
                requestMethod = "POST"
                instanceFollowRedirects = false
                connectTimeout = 15_000
                readTimeout = 30_000
                doOutput = true
                setFixedLengthStreamingMode(body.size)
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty(SIGNATURE_HEADER, encode(stateStore.sign(body)))
            }
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            val raw = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() }
                .orEmpty()
            val reply = runCatching { gson.fromJson(raw, JsonObject::class.java) }.getOrNull()
            if (code !in 200..299 || reply == null) {
                throw IOException(reply?.get("message")?.asString ?: "Removal server HTTP $code")
            }
            return reply
        } finally {
            connection.disconnect()
        }
    }

    private fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    companion object {
        /** The setting (in secure_guard_prefs) that moves the removal server, e.g. to a server on this machine. */
        const val KEY_SERVER_URL = "removal_server_url"
        const val DEFAULT_SERVER_URL = "https://checkout-host.example/.netlify/functions/"
        const val SIGNATURE_HEADER = "X-Removal-Signature"
        private const val CURRENCY = "ILS"
    }
}
