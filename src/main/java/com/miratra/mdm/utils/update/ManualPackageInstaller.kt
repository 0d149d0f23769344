package com.miratra.mdm.utils.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.net.Uri
import android.os.Build
import android.os.UserManager
import com.miratra.mdm.R
import com.miratra.mdm.receivers.InstallReceiver
import com.miratra.mdm.utils.InstallRestrictionException
import com.miratra.mdm.utils.InstallRestrictionGuard
import com.miratra.mdm.utils.SecureUpdateHelper
import com.miratra.mdm.utils.UpdateVerificationResult
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Installs a user-supplied APK or APK bundle after verifying it with [SecureUpdateHelper].
 */
@Singleton
class ManualPackageInstaller @Inject constructor(
    @ApplicationContext private val context: Context,
    private val secureUpdateHelper: SecureUpdateHelper
) {

    /** Where the install was requested, which decides how it may be treated. */
    enum class Origin {
        DASHBOARD,
        SETTINGS
    }

    sealed interface Result {
        /**
         * The session was committed. The outcome arrives later through [InstallReceiver].
         */
        data class Submitted(val packageName: String, val isNewInstall: Boolean) : Result

        /** Nothing was submitted. [message] is ready to show to the user. */
        data class Refused(val message: String) : Result
    }

    suspend fun install(uri: Uri, origin: Origin): Result {
        var staged: File? = null
        var workDir: File? = null
        return try {
            val stagedFile = withContext(Dispatchers.IO) { copyToPrivateCache(uri) }
            staged = stagedFile
            val extractDir = File(context.cacheDir, "${WORK_DIR}_${stagedFile.nameWithoutExtension}")
            workDir = extractDir
            when (val archive = extract(stagedFile, extractDir)) {
                is ManualArchiveExtractor.Result.Single -> verifyAndCommit(
                    base = archive.apk, splits = emptyList(), origin = origin
                )
                is ManualArchiveExtractor.Result.Bundle ->
                    verifyAndCommit(base = archive.base, splits = archive.splits, origin = origin)
                is ManualArchiveExtractor.Result.Unsupported -> refuse(
                    archive.reason.message
                )
            }
        } catch (e: InstallRestrictionException) {
            Log.w(TAG, "manual install blocked by device policy", e)
            // Policy refusals keep their own message, falling back to the generic error when it is
            // null.
            Result.Refused(
                e.message ?: context.getString(R.string.error_installing_update)
            )
        } catch (e: Exception) {
            Log.w(TAG, "manual install failed", e)
            refuse(R.string.error_installing_update)
        } finally {
            // Runs on success, refusal and failure alike; either file is still null if the copy
            // step threw first.
            withContext(Dispatchers.IO) {
                staged?.delete()
                workDir?.deleteRecursively()
            }
        }
    }

    /**
     * Copies the content behind [uri] into a private temporary file in the cache, so the file that
     * is verified is the file that is installed.
     */
    private fun copyToPrivateCache(uri: Uri): File {
        val target = File.createTempFile(FILE_PREFIX, ".apk", context.cacheDir)
        return try {
            // A null stream is turned into an exception, and any partial copy is deleted before
            // rethrowing.
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { output -> input.copyTo(output) }
            } ?: throw IllegalArgumentException(context.getString(R.string.error_reading_apk))
            target
        } catch (e: Exception) {
            target.delete()
            throw e
        }
    }

    private suspend fun verifyAndCommit(
        base: File,
        splits: List<File>,
        origin: Origin
    ): Result {
        // Only the APKs selected for this device are verified and installed.
        val selection = secureUpdateHelper.selectForDevice(base, splits)
        if (selection !is SplitApkSelector.Selection.Ok) {
            // The available ABIs are logged only for an IncompatibleAbi result; other failures log
            // null.
            Log.w(TAG, "bundle has no split for this device: ${(selection as? SplitApkSelector.Selection.IncompatibleAbi)?.available}")
            return refuse(R.string.update_error_archive_incompatible)
        }

        // Drops the base from the selection so it is written once, as the first session entry;
        // e.g. selection [base, arm64, xxhdpi] gives splits [arm64, xxhdpi].
        val selectedSplits = selection.apks - base
        val verification = when (val result = secureUpdateHelper.verifyBundle(base, selectedSplits)) {
            is UpdateVerificationResult.Success -> result
            is UpdateVerificationResult.Failure -> {
                Log.w(TAG, "manual bundle verification failed: ${result.errorMessage}")
                // The verifier's message is shown to the user as is.
                return Result.Refused(result.errorMessage)
            }
        }

        // A package that is not installed makes getPackageInfo throw, which becomes null and marks
        // a new install.
        val existing = runCatching {
            context.packageManager.getPackageInfo(verification.packageName, 0)
        }.getOrNull()
        val isNewInstall = existing == null

        // An equal version code passes, so reinstalling the same build is allowed; only a strictly
        // lower one is refused.
        if (existing != null && verification.versionCode < existing.versionCode()) {
            return refuse(R.string.error_apk_older)
        }

        // A new app is refused before any session is opened when installations are blocked, or
        // when a dashboard request meets the APK block.
        if (isNewInstall && isPackageInstallBlocked()) {
            Log.i(TAG, "refused a first install of ${verification.packageName}: installations are blocked")
            return refuse(R.string.error_install_blocked_new_app)
        }
        if (isNewInstall && origin == Origin.DASHBOARD && isApkInstallBlocked()) {
            Log.i(TAG, "refused a first install of ${verification.packageName} from the dashboard: APK block")
            return refuse(R.string.error_apk_block_new_app_dashboard)
        }

        withContext(Dispatchers.IO) {
            // An InstallRestrictionException thrown here reaches install(), where its message
            // becomes the refusal.
            InstallRestrictionGuard.withInstallAllowed(context) { commitSession(base, selectedSplits, verification, isNewInstall) }
        }
        return Result.Submitted(verification.packageName, isNewInstall)
    }

    private fun commitSession(
        base: File,
        splits: List<File>,
        verification: UpdateVerificationResult.Success,
        isNewInstall: Boolean
    ) {
        val packageInstaller = context.packageManager.packageInstaller
        val apks = listOf(base) + splits

        // A full install: the base APK of an existing installation is not inherited.
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(verification.packageName)
            // Total bytes of all entries, e.g. a 20 MB base and a 3 MB split give 23 MB.
            setSize(apks.sumOf { it.length() })
            // Install without prompting where Android permits it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
            }
        }

        val sessionId = packageInstaller.createSession(params)
        // Once committed, the session belongs to the system and must not be abandoned.
        var committed = false
        try {
            packageInstaller.openSession(sessionId).use { session ->
                apks.forEachIndexed { index, file ->
                    val name = if (index == 0) SESSION_NAME else "$SESSION_NAME-split$index"
                    session.openWrite(name, 0, file.length()).use { output ->
                        file.inputStream().use { it.copyTo(output) }
                        // Flushes each entry to disk before it is closed, so commit sees complete
                        // files.
                        session.fsync(output)
                    }
                }

                // Mutable, because PackageInstaller delivers the status as extras.
                val intent = Intent(context, InstallReceiver::class.java).apply {
                    putExtra("manual_is_new_install", isNewInstall)
                }
                // PendingIntent.FLAG_MUTABLE exists only from S.
                val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.FLAG_MUTABLE
                } else 0

                // The session id as request code gives each session its own PendingIntent, so
                // FLAG_UPDATE_CURRENT cannot overwrite another session's extras.
                val callback = PendingIntent.getBroadcast(context, sessionId, intent, flags)
                session.commit(callback.intentSender)
                committed = true
            }
        } catch (e: Exception) {
            // Abandoning only before commit; runCatching keeps an abandon failure from hiding the
            // original exception, which is rethrown.
            if (!committed) {
                runCatching { packageInstaller.abandonSession(sessionId) }
            }
            throw e
        }
    }

    /**
     * The OS's "block app installations" restriction (`UserManager.DISALLOW_INSTALL_APPS`),
     * checked before a new app's session is opened. Without a [UserManager] the install is not
     * treated as blocked.
     */
    private fun isPackageInstallBlocked(): Boolean {
        // A missing UserManager or a failed query counts as not blocked.
        val userManager = context.getSystemService(UserManager::class.java) ?: return false
        return runCatching {
            userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_APPS)
        }.getOrDefault(false)
    }

    /**
     * The "block unknown sources" restriction (`UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES`),
     * which blocks a new app requested from the dashboard.
     */
    private fun isApkInstallBlocked(): Boolean {
        val userManager = context.getSystemService(UserManager::class.java) ?: return false
        return runCatching {
            userManager.hasUserRestriction(UserManager.DISALLOW_INSTALL_UNKNOWN_SOURCES)
        }.getOrDefault(false)
    }

    private fun refuse(messageRes: Int): Result.Refused =
        Result.Refused(context.getString(messageRes))

    /**
     * longVersionCode exists only from P; before that the int versionCode is widened.
     */
    @Suppress("DEPRECATION")
    private fun PackageInfo.versionCode(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode
        else versionCode.toLong()

    private suspend fun extract(apk: File, workDir: File): ManualArchiveExtractor.Result =
        withContext(Dispatchers.IO) {
            // The work directory is named after this install's staged file; anything already
            // there is cleared before extracting.
            workDir.deleteRecursively()
            ManualArchiveExtractor.extract(apk, workDir, secureUpdateHelper::isBaseApk)
        }

    private val ManualArchiveExtractor.Result.Reason.message: Int get() = when (this) {
        ManualArchiveExtractor.Result.Reason.OBB_PRESENT -> R.string.update_error_archive_obb
        // A missing APK and an unreadable archive share one message.
        ManualArchiveExtractor.Result.Reason.NO_APK,
        ManualArchiveExtractor.Result.Reason.UNREADABLE -> R.string.error_reading_apk
        ManualArchiveExtractor.Result.Reason.NO_BASE_APK -> R.string.update_error_archive_no_base
    }

    /** MIME types offered to the document picker. */
    fun pickerMimeTypes(): Array<String> = PICKER_MIME_TYPES

    private companion object {
        const val TAG = "ManualInstall"
        const val WORK_DIR = "manual_install_bundle"
        const val FILE_PREFIX = "manual_install_"
        const val SESSION_NAME = "base.apk"

        val PICKER_MIME_TYPES = arrayOf(
            "application/vnd.android.package-archive",
            "application/zip",
            "application/octet-stream"
        )
    }
}
