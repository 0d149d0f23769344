package com.miratra.mdm.ministore.install

import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.UserManager
import androidx.core.content.ContextCompat
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.ministore.data.IncompatibleUpdateMemory
import com.miratra.mdm.ministore.data.MiniStoreRepository
import com.miratra.mdm.ministore.data.UpdateArtifact
import com.miratra.mdm.ministore.data.UpdateArtifactRole
import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.ministore.data.UpdatePlan
import com.miratra.mdm.ministore.inventory.RemovablePackagePolicy
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.utils.log.Log
import com.miratra.mdm.utils.update.ApkSigningProblem
import com.miratra.mdm.utils.update.ApkSigningVerifier
import com.miratra.mdm.utils.update.SplitApkSelector
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Downloads, verifies, installs and removes packages through PackageInstaller sessions. */
@Singleton
class MiniStorePackageOperator @Inject constructor(
    @ApplicationContext val context: Context,
    private val dpm: DevicePolicyManager,
    val repository: MiniStoreRepository,
    private val playUpdateSource: PlayUpdateSource,
    private val restrictionCoordinator: AppRestrictionCoordinator,
    private val blockedAppEnforcer: BlockedAppEnforcer,
    private val incompatibleUpdateMemory: IncompatibleUpdateMemory,
) {
    /** A downloaded and verified update, staged in files until it is committed or discarded. */
    class PreparedUpdate(
        val plan: UpdatePlan,
        val staged: List<File>,
        val totalBytes: Long,
        val freshInstall: Boolean,
        val reinstall: Boolean,
    ) {
        fun discard() {
            staged.forEach { it.delete() }
            // The package's staging directory goes too once it is empty.
            staged.firstOrNull()?.parentFile?.delete()
        }
    }

    /** Unregisters the installer result receivers, off the broadcast and cancellation callbacks. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Gives each installer call its own broadcast action and PendingIntent. */
    private val nextRequest = AtomicInteger()

    /** The installer's refusal on a device whose install mode (student mode) allows no installs. */
    fun isStudentModeRefusal(message: String): Boolean = message.contains("student", ignoreCase = true)

    /**
     * Downloads [candidate]'s files (the base and the splits this device needs), checks each one's
     * size and sha256 and the base's minSdk, and stages them for [commit]. A Play candidate's files
     * are asked of Play now; a catalog candidate lists its own.
     */
    suspend fun prepare(
        candidate: UpdateCandidate,
        freshInstall: Boolean,
        reinstall: Boolean,
        onProgress: (UpdateOperationStage, Long, Long) -> Unit,
    ): PreparedUpdate = withContext(Dispatchers.IO) {
        val artifacts = if (candidate.source == UpdateCandidate.SOURCE_PLAY) {
            playUpdateSource.delivery(candidate)
        } else {
            candidate.artifacts
        }
        val directory = File(context.cacheDir, "$STAGING_DIR/${candidate.packageName}")
        // Leftovers of an earlier, interrupted run of the same package are dropped.
        directory.deleteRecursively()
        try {
            val selected = selectForDevice(candidate, artifacts, directory)
            val totalBytes = selected.sumOf { it.first.size }
            var done = 0L
            onProgress(UpdateOperationStage.DOWNLOADING, 0, totalBytes)
            val digests = selected.map { (artifact, file) ->
                download(artifact, file) { read ->
                    done += read
                    onProgress(UpdateOperationStage.DOWNLOADING, done, totalBytes)
                }
            }
            onProgress(UpdateOperationStage.VERIFYING, totalBytes, totalBytes)
            selected.forEachIndexed { index, (artifact, file) ->
                if (file.length() != artifact.size || !digests[index].equals(artifact.sha256, ignoreCase = true)) {
                    fail(R.string.mini_store_update_file_invalid)
                }
            }
            // The base comes first in the selection.
            checkMinSdk(candidate, selected.first().second)
            PreparedUpdate(
                plan = UpdatePlan(candidate.packageName, candidate.versionCode, candidate.source),
                staged = selected.map { it.second },
                totalBytes = totalBytes,
                freshInstall = freshInstall,
                reinstall = reinstall,
            )
        } catch (error: Throwable) {
            directory.deleteRecursively()
            throw error
        }
    }

    suspend fun commit(prepared: PreparedUpdate) = commitPrepared(prepared)

    /**
     * Removes [packageName] through PackageInstaller. An updated system app loses only its update
     * and stays installed in its factory version.
     */
    suspend fun uninstall(packageName: String): UninstallOutcome {
        val info = withContext(Dispatchers.IO) { context.packageManager.getApplicationInfo(packageName, 0) }
        // An updated system app is bundled but not factory-image-only.
        val revertsToFactory = (info.flags and ApplicationInfo.FLAG_SYSTEM) != 0 &&
            !RemovablePackagePolicy.isFactoryImageOnly(info)
        awaitInstallerResult("uninstall") { callback ->
            context.packageManager.packageInstaller.uninstall(packageName, callback)
        }
        return if (revertsToFactory) UninstallOutcome.REVERTED_TO_FACTORY_VERSION else UninstallOutcome.REMOVED
    }

    /** Removes the installed copy before a reinstall; returns why, or null when nothing was removed. */
    suspend fun removeForReinstall(prepared: PreparedUpdate): String? {
        val packageName = prepared.plan.packageName
        val packageManager = context.packageManager
        val info = withContext(Dispatchers.IO) {
            runCatching { packageManager.getApplicationInfo(packageName, 0) }.getOrNull()
        } ?: return null
        // Refused before anything is removed, so an app that could not come back stays installed.
        if ((info.flags and ApplicationInfo.FLAG_SYSTEM) != 0) fail(R.string.mini_store_reinstall_system_app)
        if (!RemovablePackagePolicy.isRemovable(packageManager, packageName)) {
            fail(R.string.mini_store_reinstall_app_protected)
        }
        if (runCatching { dpm.isUninstallBlocked(null, packageName) }.getOrDefault(false)) {
            fail(R.string.mini_store_reinstall_uninstall_blocked)
        }
        val userManager = context.getSystemService(UserManager::class.java)
        if (userManager?.hasUserRestriction(UserManager.DISALLOW_INSTALL_APPS) == true) {
            fail(R.string.mini_store_reinstall_install_blocked)
        }
        uninstall(packageName)
        Log.i(TAG, "removed $packageName to reinstall it")
        return context.getString(R.string.mini_store_signature_mismatch_message)
    }

    /**
     * Installs the staged files. An update (not [asFresh]) must be signed so that it continues the
     * installed app's signers; the app's suspension and hide are lifted for the install and
     * re-applied after it.
     */
    suspend fun installPrepared(prepared: PreparedUpdate, asFresh: Boolean) {
        val plan = prepared.plan
        if (!asFresh) withContext(Dispatchers.IO) { checkSigners(plan.packageName, prepared.staged.first()) }
        liftRestrictions(plan.packageName)
        try {
            installStagedFiles(prepared, plan)
        } finally {
            withContext(NonCancellable) {
                restrictionCoordinator.reconcile(setOf(plan.packageName))
                blockedAppEnforcer.enforce(setOf(plan.packageName))
            }
        }
    }

    /** Writes [staged] (the base first) into one PackageInstaller session and waits for its result. */
    suspend fun installVerifiedFiles(staged: List<File>, packageName: String, totalBytes: Long) {
        val packageInstaller = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            setAppPackageName(packageName)
            setSize(totalBytes)
            // Install without prompting where Android permits it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
            }
        }
        val sessionId = withContext(Dispatchers.IO) { packageInstaller.createSession(params) }
        // Once committed, the session belongs to the system and must not be abandoned.
        var committed = false
        var opened: PackageInstaller.Session? = null
        try {
            val session = withContext(Dispatchers.IO) {
                packageInstaller.openSession(sessionId).also { session ->
                    opened = session
                    staged.forEach { file ->
                        session.openWrite(file.name, 0, file.length()).use { output ->
                            file.inputStream().use { it.copyTo(output) }
                            session.fsync(output)
                        }
                    }
                }
            }
            session.use {
                awaitInstallerResult("update") { callback ->
                    session.commit(callback)
                    committed = true
                }
            }
        } catch (error: Throwable) {
            if (!committed) runCatching { opened?.close() }
            if (!committed) runCatching { packageInstaller.abandonSession(sessionId) }
            throw error
        }
    }

    /**
     * Starts an installer call with a status PendingIntent to a receiver registered for it alone,
     * and suspends until the receiver reports the status or the call is cancelled.
     */
    private suspend fun awaitInstallerResult(operation: String, start: (IntentSender) -> Unit) =
        suspendCancellableCoroutine<Unit> { continuation ->
            val request = nextRequest.incrementAndGet()
            val action = "${context.packageName}.MINI_STORE_INSTALLER_RESULT.$request"
            val completed = AtomicBoolean(false)
            val receiver = Ref.ObjectRef<BroadcastReceiver>()
            receiver.element = InstallerResultReceiver(completed, continuation, operation, this, scope, receiver)
            ContextCompat.registerReceiver(
                context, receiver.element, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED,
            )
            continuation.invokeOnCancellation(InstallerCancelHandler(completed, scope, this, receiver))
            // Mutable, because PackageInstaller delivers the status as extras; the package keeps
            // the broadcast inside this app.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.FLAG_MUTABLE
            } else 0
            val callback = PendingIntent.getBroadcast(
                context, request, Intent(action).setPackage(context.packageName), flags,
            )
            try {
                start(callback.intentSender)
            } catch (error: Exception) {
                if (completed.compareAndSet(false, true)) {
                    unregisterInstallerResult(scope, this, receiver)
                    continuation.resumeWithException(error)
                }
            }
        }

    /**
     * Pairs each artifact with its staging file and keeps the base plus the splits
     * [SplitApkSelector] picks for this device; the base comes first.
     */
    private fun selectForDevice(
        candidate: UpdateCandidate,
        artifacts: List<UpdateArtifact>,
        directory: File,
    ): List<Pair<UpdateArtifact, File>> {
        val base = artifacts.firstOrNull { it.role == UpdateArtifactRole.BASE }
            ?: fail(R.string.update_error_archive_no_base)
        directory.mkdirs()
        val baseFile = File(directory, BASE_FILE)
        val splits = artifacts.filter { it.role == UpdateArtifactRole.SPLIT }
            .mapIndexed { index, split -> split to File(directory, "split$index.apk") }
        if (splits.isEmpty()) return listOf(base to baseFile)
        val selection = SplitApkSelector.select(
            base = baseFile,
            // Split names are given as config.<abi> or config.<density>, with or without ".apk".
            candidates = splits.map { (split, file) -> SplitApkSelector.Candidate(file, split.name.removeSuffix(".apk")) },
            supportedAbis = Build.SUPPORTED_ABIS.toList(),
            densityDpi = context.resources.displayMetrics.densityDpi,
        )
        return when (selection) {
            is SplitApkSelector.Selection.Ok ->
                listOf(base to baseFile) + splits.filter { (_, file) -> file in selection.apks }
            is SplitApkSelector.Selection.IncompatibleAbi -> {
                Log.w(TAG, "${candidate.packageName} ships no split for this device: ${selection.available}")
                incompatibleUpdateMemory.remember(candidate.packageName, candidate.versionCode)
                throw UpdateIncompatibleWithDeviceException(context.getString(R.string.update_error_archive_incompatible))
            }
        }
    }

    /** Writes [artifact] to [target], refusing more bytes than announced; returns the bytes' sha256 in hex. */
    private suspend fun download(artifact: UpdateArtifact, target: File, onRead: (Int) -> Unit): String {
        val digest = MessageDigest.getInstance("SHA-256")
        try {
            val connection = URL(artifact.url).openConnection() as HttpURLConnection
            connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
            connection.readTimeout = READ_TIMEOUT_MILLIS
            try {
                val code = connection.responseCode
                if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code from ${artifact.url}")
                connection.inputStream.use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var written = 0L
                        while (true) {
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            written += read
                            if (written > artifact.size) fail(R.string.mini_store_update_file_invalid)
                            output.write(buffer, 0, read)
                            digest.update(buffer, 0, read)
                            onRead(read)
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        } catch (error: IOException) {
            Log.w(TAG, "download of ${artifact.name} failed: ${error.message}")
            throw IllegalStateException(context.getString(R.string.update_error_download_failed), error)
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }

    /** Refuses a base APK that is no APK, or that needs a newer Android than this device has. */
    private fun checkMinSdk(candidate: UpdateCandidate, base: File) {
        when (val manifest = ApkManifestProbe.probe(base)) {
            ApkManifestProbe.Result.NotAnApk -> fail(R.string.mini_store_update_file_unreadable)
            is ApkManifestProbe.Result.Readable -> {
                val minSdk = manifest.minSdk ?: return
                if (minSdk > Build.VERSION.SDK_INT) {
                    incompatibleUpdateMemory.remember(candidate.packageName, candidate.versionCode)
                    throw UpdateIncompatibleWithDeviceException(
                        context.getString(R.string.mini_store_update_needs_newer_android),
                    )
                }
            }
        }
    }

    /** Refuses an update whose signers do not continue those of the installed [packageName]. */
    private fun checkSigners(packageName: String, base: File) {
        val packageManager = context.packageManager
        // Nothing installed means nothing to continue.
        val installed = runCatching {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, ApkSigningVerifier.archiveFlags)
        }.getOrNull() ?: return
        @Suppress("DEPRECATION")
        val archive = packageManager.getPackageArchiveInfo(base.path, ApkSigningVerifier.archiveFlags)
            ?: fail(R.string.mini_store_update_file_unreadable)
        when (ApkSigningVerifier.check(installed, archive)) {
            null -> Unit
            ApkSigningProblem.SIGNATURE_MISMATCH -> {
                // Remembered, so the store offers a reinstall for this app instead of the update.
                repository.rememberSignatureMismatch(packageName, ApkSigningVerifier.readSigners(installed)?.current.orEmpty())
                throw UpdateSignatureMismatchException(context.getString(R.string.update_error_signature_mismatch))
            }
            ApkSigningProblem.INSTALLED_SIGNATURE_MISSING -> fail(R.string.update_error_installed_signature_missing)
            ApkSigningProblem.ARCHIVE_SIGNATURE_MISSING -> fail(R.string.update_error_no_signature)
        }
    }

    /** Unhides and unsuspends [packageName] for its install; installPrepared re-applies both after. */
    private suspend fun liftRestrictions(packageName: String) = withContext(Dispatchers.IO) {
        if (!dpm.isDeviceOwnerApp(context.packageName)) return@withContext
        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        runCatching {
            if (dpm.isApplicationHidden(admin, packageName)) dpm.setApplicationHidden(admin, packageName, false)
        }.onFailure { Log.w(TAG, "could not unhide $packageName for its install: ${it.message}") }
        // Package suspension exists from API 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            runCatching {
                if (dpm.isPackageSuspended(admin, packageName)) {
                    dpm.setPackagesSuspended(admin, arrayOf(packageName), false)
                }
            }.onFailure { Log.w(TAG, "could not unsuspend $packageName for its install: ${it.message}") }
        }
    }

    private fun fail(messageRes: Int): Nothing = throw IllegalStateException(context.getString(messageRes))

    private companion object {
        const val TAG = "MiniStoreInstall"
        const val STAGING_DIR = "mini_store_updates"
        const val BASE_FILE = "base.apk"
        const val CONNECT_TIMEOUT_MILLIS = 15_000
        const val READ_TIMEOUT_MILLIS = 30_000
    }
}

/** Unregisters the installer result receiver held in [receiver], once. */
internal fun unregisterInstallerResult(
    scope: CoroutineScope,
    operator: MiniStorePackageOperator,
    receiver: Ref.ObjectRef<BroadcastReceiver>,
) {
    val registered = receiver.element ?: return
    receiver.element = null
    scope.launch {
        runCatching { operator.context.unregisterReceiver(registered) }
    }
}
