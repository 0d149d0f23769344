/*
 * Builds a JSON report from a form, device details and collected logs, POSTs it over HTTPS to a
 * relay base URL plus a fixed endpoint, and maps the reply to a ReportResult. A second call asks
 * the same relay whether an earlier report exists for an email. Both calls run on the IO
 * dispatcher and open one connection each. Each writes the whole UTF-8 body before reading the
 * status code, and disconnects in finally. The endpoint name is appended directly to the caller's
 * base, so the base must end with a path separator, as the default does.
 */
package com.miratra.mdm.report

import com.miratra.mdm.utils.log.Log
import com.miratra.mdm.utils.log.ReportDeviceInfo
import com.miratra.mdm.utils.log.ReportLogs
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * HTTPS reporting client. Everything leaves in one JSON POST to the report
 * relay.
 *
 * The body is encoded as UTF-8 and sent fixed-length. Redirects are never
 * followed.
 */
@Singleton
class ReportApiClient @Inject constructor() {

    /**
     * Returns Created only for a 2xx reply whose JSON has a positive issueNumber; every other
     * outcome, including network errors, becomes Failed with a user-facing message.
     */
    suspend fun send(
        form: ReportForm,
        device: ReportDeviceInfo,
        logs: ReportLogs,
        relayUrl: String,
    ): ReportResult = withContext(Dispatchers.IO) {
        val payload = JSONObject().apply {
            put("requestId", form.requestId)
            put("type", form.type.wireValue)
            // Free-text form fields are trimmed, while requestId and the device values go out
            // unchanged.
            put("title", form.title.trim())
            put("details", form.details.trim())
            put("reporterName", form.reporterName.trim())
            put("email", form.email.trim())
            put("appVersion", device.appVersionName)
            put("appVersionCode", device.appVersionCode)
            put("deviceManufacturer", device.manufacturer)
            put("deviceModel", form.deviceModel.trim())
            put("androidVersion", form.androidVersion.trim())
            put("sdkInt", device.sdkInt)
            // acceptedPublic is always true; continuePrevious is sent only when set, so otherwise
            // the relay sees it absent rather than false.
            put("acceptedPublic", true)
            if (form.continuePrevious) put("continuePrevious", true)
            put(
                "logs",
                JSONObject().apply {
                    put("digest", logs.digest)
                    put("full", logs.fullLog)
                    put("logcat", logs.logcat)
                }
            )
        }
        // Encoding first gives the exact byte count that setFixedLengthStreamingMode needs; a
        // Hebrew letter takes two UTF-8 bytes, so the string length would undercount.
        val body = payload.toString().toByteArray(StandardCharsets.UTF_8)

        val url = URL(relayUrl + ENDPOINT)
        // A plain http base yields a non-HTTPS connection, the cast gives null, and the call fails
        // without sending anything.
        val connection = url.openConnection() as? HttpsURLConnection
            ?: return@withContext ReportResult.Failed(NO_CONNECTION)
        try {
            connection.apply {
                requestMethod = "POST"
                // With redirects off, a 3xx reply reaches the else branch and fails with its code.
                instanceFollowRedirects = false
                connectTimeout = 20_000
                readTimeout = 45_000
                doOutput = true
                // Fixed-length mode has to be set before outputStream is first opened.
                setFixedLengthStreamingMode(body.size)
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-Switch-Client", "android/63")
            }
            connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            // The error body comes from errorStream, which may be null and then reads as empty;
            // either body is cut to 16,000 characters.
            val raw = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() }
                .orEmpty()
                .take(16_000)
            // A body that isn't a JSON object leaves json null and message empty, so only the
            // status code decides the result.
            val json = runCatching { JSONObject(raw) }.getOrNull()
            val message = json?.optString("message").orEmpty()
            // Logs only the HTTP code and the number of bytes sent.
            Log.i(TAG, "Report response HTTP $code (${body.size} bytes sent)")

            when {
                // A 2xx reply whose issueNumber is missing or 0 falls through: 202 gives the
                // in-progress text, and any other code gives the generic text. For example, 200
                // with issueNumber 0 gives the generic failure naming HTTP 200.
                code in 200..299 && json != null && json.optInt("issueNumber", 0) > 0 ->
                    ReportResult.Created(
                        issueNumber = json.optInt("issueNumber"),
                        issueUrl = json.optString("issueUrl"),
                        logsStored = json.optBoolean("logsStored", false),
                        message = message
                    )
                // A non-blank message from the relay takes precedence over the local fallback
                // text.
                code == 202 -> ReportResult.Failed(
                    message.ifBlank { IN_PROGRESS }
                )
                else -> ReportResult.Failed(
                    message.ifBlank { "שליחת הדיווח נכשלה (HTTP $code). נסה שוב מאוחר יותר." }
                )
            }
        } catch (e: IOException) {
            // Any IOException while connecting, writing or reading maps to the no-connection
            // message.
            Log.w(TAG, "Report could not reach the server: ${e.javaClass.simpleName}: ${e.message}")
            ReportResult.Failed(NO_CONNECTION)
        } finally {
            // Runs on every path once the connection object exists, including returns from inside
            // the when.
            connection.disconnect()
        }
    }

    /**
     * Asks the relay whether a previous report exists for this email.
     * Best-effort: network failures and unreadable replies answer false.
     */
    suspend fun hasPreviousReport(email: String, requestId: String, relayUrl: String): Boolean =
        withContext(Dispatchers.IO) {
            val body = JSONObject().apply {
                put("email", email.trim())
                put("requestId", requestId)
            }.toString().toByteArray(StandardCharsets.UTF_8)
            // Any failure while building the URL or casting, such as a plain http base, answers
            // false.
            val connection = runCatching {
                URL(relayUrl + PREVIOUS_ENDPOINT).openConnection() as HttpsURLConnection
            }.getOrNull() ?: return@withContext false
            try {
                connection.apply {
                    requestMethod = "POST"
                    instanceFollowRedirects = false
                    connectTimeout = 10_000
                    readTimeout = 15_000
                    doOutput = true
                    setFixedLengthStreamingMode(body.size)
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    setRequestProperty("Accept", "application/json")
                    setRequestProperty("X-Switch-Client", "android/63")
                }
                connection.outputStream.use { it.write(body) }
                val code = connection.responseCode
                // A non-2xx reply answers false without reading its body.
                if (code !in 200..299) {
                    Log.i(TAG, "Previous report lookup HTTP $code")
                    return@withContext false
                }
                val raw = connection.inputStream
                    .bufferedReader(StandardCharsets.UTF_8)
                    .use { it.readText() }
                    .take(2_000)
                // A missing "found" field or a malformed body answers false.
                runCatching { JSONObject(raw).optBoolean("found", false) }.getOrDefault(false)
            } catch (e: IOException) {
                Log.i(TAG, "Previous report lookup failed: ${e.javaClass.simpleName}")
                false
            } finally {
                connection.disconnect()
            }
        }

    companion object {
        /** The setting (in secure_guard_prefs) that moves the relay, e.g. to a server on this machine. */
        const val KEY_RELAY_URL = "report_relay_url"
        const val DEFAULT_RELAY_URL = "https://reports-relay.example/.netlify/functions/"
        private const val TAG = "ReportApi"
        private const val ENDPOINT = "report-switch-app-issue"
        private const val PREVIOUS_ENDPOINT = "switch-report-previous"
        private const val NO_CONNECTION =
            "אין חיבור לשרת הדיווחים. בדוק את החיבור לאינטרנט ונסה שוב. " +
                "ברשת מסוננת יש להתקין קודם את תעודות הסינון."
        private const val IN_PROGRESS =
            "הדיווח נמצא כרגע בתהליך פתיחה. אפשר לנסות שוב בעוד דקה."
    }
}
