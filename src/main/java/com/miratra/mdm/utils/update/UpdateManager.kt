package com.miratra.mdm.utils.update

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import com.miratra.mdm.R
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.json.JSONObject

private const val TAG = "UpdateManager"

/**
 * Fixed file name for the downloaded update APK.
 */
private const val UPDATE_FILE_NAME = "switch_self_update.apk"

private const val INSTALL_SESSION_NAME = "base.apk"

private const val CONNECT_TIMEOUT_MILLIS = 15_000
private const val READ_TIMEOUT_MILLIS = 30_000

/**
 * Checks this app's update feed, then downloads, verifies and installs a newer build of itself.
 *
 * The addresses come from the settings `update_version_url`, `update_apk_download_url` and
 * `update_changelog_url` (in the app's preferences), each defaulting to the string resource of the
 * same name. The version address returns a JSON object with `versionCode`,
 * `versionName`, `apkSize` and `apkSha256`, and optionally `downloadUrl` and `changelog`; it may
 * instead hold one such object per channel under "stable" and "prebuild", picked by the
 * `update_channel` preference.
 */
class UpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferencesManager: PreferencesManager,
    private val distributionReporter: AppDistributionReporter
) {

    /**
     * Reads the update feed and compares it with the installed version code. While all updates
     * are disabled nothing is fetched and the result is [UpdateResult.NoUpdate].
     */
    suspend fun checkForUpdate(): UpdateResult = withContext(Dispatchers.IO) {
        if (preferencesManager.loadBoolean("update_pref_disable_all_updates", false)) {
            return@withContext UpdateResult.NoUpdate
        }
        try {
            val info = fetchUpdateInfo()
            if (info.versionCode <= installedVersionCode()) return@withContext UpdateResult.NoUpdate
            distributionReporter.reportUpdateAvailable(info.versionCode, info.versionName)
            UpdateResult.UpdateAvailable(info)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "update check failed", e)
            UpdateResult.Failure(context.getString(R.string.update_error_download_failed))
        }
    }

    /**
     * Downloads [info]'s APK, checks its size, SHA-256 and signers against the installed app, and
     * commits it to a PackageInstaller session. Ends in [DownloadProgress.Completed] once the
     * installer accepted it, or in [DownloadProgress.Error]. The downloaded file is deleted either
     * way.
     */
    fun downloadAndInstallUpdate(info: UpdateInfo): Flow<DownloadProgress> = flow {
        val apk = File(context.cacheDir, UPDATE_FILE_NAME)
        try {
            download(info, apk) { percent -> emit(DownloadProgress.Downloading(percent)) }
            verify(info, apk)
            distributionReporter.reportUpdateDownloaded(info.versionCode, info.versionName)
            emit(DownloadProgress.Installing)
            install(apk)
            emit(DownloadProgress.Completed)
        } finally {
            apk.delete()
        }
    }.catch { error ->
        // Only failures of the steps above reach here; the collector's own exceptions pass through.
        if (error is CancellationException) throw error
        Log.w(TAG, "self-update failed", error)
        val message = (error as? UpdateFailure)?.message
            ?: context.getString(R.string.error_installing_update)
        emit(DownloadProgress.Error(message))
    }.flowOn(Dispatchers.IO)

    private fun fetchUpdateInfo(): UpdateInfo {
        val versionUrl = address(KEY_VERSION_URL, R.string.update_version_url)
        check(versionUrl.isNotBlank()) { "update_version_url is not set" }
        val manifest = JSONObject(readText(versionUrl))
        // Same channel names as the distribution reports; a flat manifest serves every channel.
        val channel = if (preferencesManager.loadString("update_channel", null) == "PREBUILD") {
            "prebuild"
        } else {
            "stable"
        }
        val entry = manifest.optJSONObject(channel) ?: manifest
        val versionCode = entry.getLong("versionCode")
        val versionName = entry.getString("versionName")
        val apkSize = entry.getLong("apkSize")
        val apkSha256 = entry.getString("apkSha256")
        val downloadUrl = entry.optString("downloadUrl")
            .ifBlank { address(KEY_APK_DOWNLOAD_URL, R.string.update_apk_download_url) }
        check(downloadUrl.isNotBlank()) { "no download address for the update" }
        return UpdateInfo(
            versionCode = versionCode,
            versionName = versionName,
            changelog = entry.optString("changelog").ifBlank { readChangelog() },
            // A relative address is taken relative to the version address.
            downloadUrl = URL(URL(versionUrl), downloadUrl).toString(),
            apkSize = apkSize,
            apkSha256 = apkSha256
        )
    }

    /** The text behind `update_changelog_url`; empty when it is unset or cannot be read. */
    private fun readChangelog(): String {
        val url = address(KEY_CHANGELOG_URL, R.string.update_changelog_url)
        if (url.isBlank()) return ""
        return runCatching { readText(url) }
            .onFailure { Log.w(TAG, "changelog unavailable: ${it.message}") }
            .getOrDefault("")
    }

    /** The address set under [key], else the string resource [defaultRes]. */
    private fun address(key: String, defaultRes: Int): String =
        preferencesManager.loadString(key, null).orEmpty().ifBlank { context.getString(defaultRes) }

    private fun readText(url: String): String {
        val connection = open(url)
        return try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** Opens [url] and fails unless the server answers 200. */
    private fun open(url: String): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
        connection.readTimeout = READ_TIMEOUT_MILLIS
        val code = connection.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            throw IOException("HTTP $code from $url")
        }
        return connection
    }

    /**
     * Writes the APK to [target], reporting whole percents of [UpdateInfo.apkSize] as they change.
     */
    private suspend fun download(info: UpdateInfo, target: File, onProgress: suspend (Int) -> Unit) {
        try {
            val connection = open(info.downloadUrl)
            try {
                connection.inputStream.use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var done = 0L
                        var lastPercent = -1
                        while (true) {
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // A file larger than announced is refused without reading the rest.
                            if (done > info.apkSize) fail(R.string.update_error_verification_failed)
                            val percent = (done * 100 / info.apkSize.coerceAtLeast(1)).toInt()
                            if (percent != lastPercent) {
                                lastPercent = percent
                                onProgress(percent)
                            }
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw UpdateFailure(context.getString(R.string.update_error_download_failed), e)
        }
    }

    /**
     * Refuses the APK unless its size and SHA-256 match [info], it is a build of this app, and
     * [ApkSigningVerifier] accepts its signers as continuing the installed ones.
     */
    private fun verify(info: UpdateInfo, apk: File) {
        if (apk.length() != info.apkSize || !sha256(apk).equals(info.apkSha256, ignoreCase = true)) {
            fail(R.string.update_error_verification_failed)
        }
        val packageManager = context.packageManager
        @Suppress("DEPRECATION")
        val archive = packageManager.getPackageArchiveInfo(apk.path, ApkSigningVerifier.archiveFlags)
            ?: fail(R.string.update_error_file_read)
        if (archive.packageName != context.packageName) fail(R.string.update_error_verification_failed)
        val installed = runCatching {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(context.packageName, ApkSigningVerifier.archiveFlags)
        }.getOrNull() ?: fail(R.string.update_error_app_not_installed)
        when (ApkSigningVerifier.check(installed, archive)) {
            null -> Unit
            ApkSigningProblem.INSTALLED_SIGNATURE_MISSING ->
                fail(R.string.update_error_installed_signature_missing)
            ApkSigningProblem.ARCHIVE_SIGNATURE_MISSING -> fail(R.string.update_error_no_signature)
            ApkSigningProblem.SIGNATURE_MISMATCH -> fail(R.string.update_error_signature_mismatch)
        }
    }

    /**
     * Commits [apk] as [INSTALL_SESSION_NAME] and waits for the installer's answer. A confirmation
     * the system asks for is shown to the user and the wait goes on; replacing this app ends the
     * process before success is reported.
     */
    private suspend fun install(apk: File) {
        val packageInstaller = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(context.packageName)
            setSize(apk.length())
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
            }
        }
        val sessionId = packageInstaller.createSession(params)
        val action = "${context.packageName}.SELF_UPDATE_STATUS.$sessionId"
        val statuses = Channel<Intent>(Channel.UNLIMITED)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                statuses.trySend(intent)
            }
        }
        ContextCompat.registerReceiver(
            context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED
        )
        try {
            commitSession(packageInstaller, sessionId, apk, action)
            while (true) {
                val result = statuses.receive()
                when (val status = result.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)) {
                    PackageInstaller.STATUS_SUCCESS -> return
                    PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                        val confirm = IntentCompat.getParcelableExtra(result, Intent.EXTRA_INTENT, Intent::class.java)
                            ?: fail(R.string.error_installing_update)
                        context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    else -> {
                        Log.w(TAG, "install failed: status $status ${result.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)}")
                        fail(R.string.error_installing_update)
                    }
                }
            }
        } finally {
            runCatching { context.unregisterReceiver(receiver) }
        }
    }

    private fun commitSession(packageInstaller: PackageInstaller, sessionId: Int, apk: File, action: String) {
        // Once committed, the session belongs to the system and must not be abandoned.
        var committed = false
        try {
            packageInstaller.openSession(sessionId).use { session ->
                session.openWrite(INSTALL_SESSION_NAME, 0, apk.length()).use { output ->
                    apk.inputStream().use { it.copyTo(output) }
                    session.fsync(output)
                }
                // Mutable, because PackageInstaller delivers the status as extras; the package
                // keeps the broadcast inside this app.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE
                } else 0
                val intent = Intent(action).setPackage(context.packageName)
                val callback = PendingIntent.getBroadcast(context, sessionId, intent, flags)
                session.commit(callback.intentSender)
                committed = true
            }
        } catch (e: Exception) {
            if (!committed) {
                runCatching { packageInstaller.abandonSession(sessionId) }
            }
            throw e
        }
    }

    private fun installedVersionCode(): Long {
        @Suppress("DEPRECATION")
        val info: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            info.versionCode.toLong()
        }
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    private fun fail(messageRes: Int): Nothing =
        throw UpdateFailure(context.getString(messageRes))

    companion object {
        const val KEY_VERSION_URL = "update_version_url"
        const val KEY_APK_DOWNLOAD_URL = "update_apk_download_url"
        const val KEY_CHANGELOG_URL = "update_changelog_url"
    }

    /** A refusal whose [message] is ready to show to the user. */
    private class UpdateFailure(message: String, cause: Throwable? = null) : Exception(message, cause)
}
