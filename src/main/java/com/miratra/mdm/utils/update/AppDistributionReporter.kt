package com.miratra.mdm.utils.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "DistributionReporter"

/**
 * Reports the app's own install and update events to the distribution endpoint.
 *
 * Only the event kind, the update channel and version fields are sent — never any enrolment,
 * device or organisation identity.
 */
@Singleton
class AppDistributionReporter @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesManager: PreferencesManager,
) {

    /**
     * Reports a first install or a self-update when the installed version code differs from the
     * last one that was successfully reported.
     */
    suspend fun reportLaunch() {
        if (reportingDisabled()) return
        val pkg = installedPackageInfo() ?: return
        val versionCode = versionCode(pkg)
        // Zero is the "nothing reported yet" value stored under KEY_REPORTED_VERSION_CODE, so a
        // non-positive version code is never sent.
        if (versionCode <= 0) return

        val lastReported = preferencesManager.loadLong(KEY_REPORTED_VERSION_CODE, 0L)
        // Only equality is checked, so installing an older build is also reported, as a
        // self_update.
        if (lastReported == versionCode) return // already reported for this build

        val setupComplete = preferencesManager.loadBoolean("is_setup_complete", false)
        // An install that finished setup before anything was recorded counts as a self_update with
        // no previous version.
        val kind = if (lastReported == 0L && !setupComplete) KIND_FIRST_INSTALL else KIND_SELF_UPDATE
        // Null leaves previousVersionCode out of the payload.
        val previous = lastReported.takeIf { it > 0L }

        // A null versionName becomes an empty string, which the format check rejects, so such a
        // build is never recorded and is retried on every launch.
        val ok = send(
            kind = kind,
            versionCode = versionCode,
            versionName = pkg.versionName ?: "",
            previousVersionCode = previous,
        )
        // When sending fails nothing is saved, so the next launch retries the same report.
        if (ok) {
            // Record regardless of whether this was a first_install or a self_update — the
            // distinction has already been made, and baselining the current version is what
            // prevents the next launch from reporting the same build twice.
            preferencesManager.saveLong(KEY_REPORTED_VERSION_CODE, versionCode)
        }
    }

    /** A newer build was found on the channel. */
    suspend fun reportUpdateAvailable(versionCode: Long, versionName: String) {
        if (reportingDisabled()) return
        // The result is ignored here; a failed report is not retried.
        send(KIND_UPDATE_AVAILABLE, versionCode, versionName, null)
    }

    /** An update has been downloaded; the installed version is not changed by this report. */
    suspend fun reportUpdateDownloaded(versionCode: Long, versionName: String) {
        if (reportingDisabled()) return
        send(KIND_UPDATE_DOWNLOADED, versionCode, versionName, null)
    }

    /** Nothing is reported while all updates are disabled. */
    private fun reportingDisabled(): Boolean =
        preferencesManager.loadBoolean("update_pref_disable_all_updates", false)

    /**
     * Any other stored value, including none, maps to "stable".
     */
    private fun channel(): String =
        if (preferencesManager.loadString("update_channel", null) == "PREBUILD") {
            "prebuild"
        } else {
            "stable"
        }

    private suspend fun send(
        kind: String,
        versionCode: Long,
        versionName: String,
        previousVersionCode: Long?,
    ): Boolean = withContext(Dispatchers.IO) {
        // Skip the report when versionName isn't in the reportable format; this also keeps it
        // safe to embed in the JSON payload below.
        if (!VERSION_NAME_REGEX.matches(versionName)) {
            Log.d(TAG, "Skipping report: versionName is not reportable")
            return@withContext false
        }

        val url = URL(EVENT_URL)
        // Only ever connect over https to the expected host.
        if (url.protocol != "https" || !url.host.equals(EVENT_HOST, ignoreCase = true)) {
            return@withContext false
        }

        // Example:
        // {"kind":"self_update","channel":"stable","versionCode":42,"versionName":"1.4.2","previousVersionCode":41}.
        // Kind and channel are fixed strings and versionName passed the format check, so nothing
        // needs escaping.
        val payload = buildString {
            append("{")
            append("\"kind\":\"").append(kind).append("\",")
            append("\"channel\":\"").append(channel()).append("\",")
            append("\"versionCode\":").append(versionCode).append(",")
            append("\"versionName\":\"").append(versionName).append('"')
            if (previousVersionCode != null) {
                append(",\"previousVersionCode\":").append(previousVersionCode)
            }
            append("}")
        }.toByteArray(Charsets.UTF_8)

        // The cast holds because the protocol was checked to be https above.
        val connection = url.openConnection() as HttpsURLConnection
        // Redirects are never followed, so the request stays on the expected host.
        connection.instanceFollowRedirects = false
        connection.connectTimeout = 15_000
        connection.readTimeout = 15_000
        connection.requestMethod = "POST"
        connection.doOutput = true
        // The declared length is the UTF-8 byte count of exactly what is written below.
        connection.setFixedLengthStreamingMode(payload.size)
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")

        return@withContext try {
            connection.outputStream.use { it.write(payload) }
            val code = connection.responseCode
            // Any other status counts as failure, including a redirect, since redirects are not
            // followed.
            val ok = code == HttpURLConnection.HTTP_NO_CONTENT || code == HttpURLConnection.HTTP_OK
            if (!ok) Log.d(TAG, "Distribution report rejected: HTTP $code")
            ok
        } catch (e: Exception) {
            Log.d(TAG, "Distribution report failed: ${e.javaClass.simpleName}")
            false
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Any failure yields null, which makes reportLaunch skip without reporting.
     */
    private fun installedPackageInfo(): PackageInfo? = try {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(0),
            )
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
    } catch (e: Throwable) {
        null
    }

    private fun versionCode(pkg: PackageInfo): Long =
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // On P and later this value also carries the major version in its upper 32 bits.
            pkg.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            pkg.versionCode.toLong()
        }

    companion object {
        /** The only host this class will ever open a connection to. */
        private const val EVENT_HOST = "distribution.example"

        /** Format a versionName must have to be reported. */
        private val VERSION_NAME_REGEX =
            Regex("""^[0-9A-Za-z][0-9A-Za-z._+\-]{0,63}$""")

        private const val EVENT_URL =
            "https://$EVENT_HOST/.netlify/functions/update-event"

        /** Last versionCode this install successfully reported. */
        const val KEY_REPORTED_VERSION_CODE = "distribution_reported_version_code"

        private const val KIND_FIRST_INSTALL = "first_install"
        private const val KIND_SELF_UPDATE = "self_update"
        private const val KIND_UPDATE_AVAILABLE = "update_available"
        private const val KIND_UPDATE_DOWNLOADED = "update_downloaded"
    }
}
