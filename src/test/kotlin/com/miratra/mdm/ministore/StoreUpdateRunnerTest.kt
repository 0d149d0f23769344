/*
 * Runs the store's update runner against real downloads from local servers and an installer
 * session whose commits are held. HeldInstallerSession records each commit's status receiver and
 * sends nothing, so a test answers with STATUS_SUCCESS through `answer` at the point it chooses.
 * Runner events are collected from init onward into a list; `finished` waits for the first
 * Finished event, and `await` idles the main looper, where installer broadcasts arrive, until a
 * value appears or 10 seconds pass. The tests cover a Play update that installs, a checksum
 * mismatch, a signer mismatch followed by a reinstall, cancelling a download midway, and
 * uninstalling an updated system app.
 */
package com.miratra.mdm.ministore

import android.content.Intent
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.os.Looper
import androidx.room.Room
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.NoIncrementalStorage
import com.miratra.mdm.R
import com.miratra.mdm.ReadFileDataSource
import com.miratra.mdm.TestApks
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.ministore.data.SignatureMismatchMemory
import com.miratra.mdm.ministore.data.UpdateArtifact
import com.miratra.mdm.ministore.data.UpdateArtifactRole
import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.ministore.install.UninstallOutcome
import com.miratra.mdm.ministore.install.UpdateJob
import com.miratra.mdm.ministore.install.UpdateRunnerEvent
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.ministore.play.PlayUpdateSource
import com.miratra.mdm.standin.LocalListServer
import com.miratra.mdm.standin.PlayStandIn
import com.miratra.mdm.utils.update.ApkSigningVerifier
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller

/**
 * Robolectric's session reports success at commit by sending the status receiver without a
 * status; this one keeps the receiver, so the test answers with the status the platform sends.
 */
@Implements(PackageInstaller.Session::class)
class HeldInstallerSession : ShadowPackageInstaller.ShadowSession() {
    /**
     * Replaces the shadow's commit; no status is sent until the test sends one.
     */
    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        committed += statusReceiver
    }

    companion object {
        /**
         * Kept in a companion object, so the list outlives a single test; each test clears it in
         * init. CopyOnWriteArrayList lets the test read the list while commits are being added.
         */
        val committed = CopyOnWriteArrayList<IntentSender>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HeldInstallerSession::class, ReadFileDataSource::class, NoIncrementalStorage::class])
class StoreUpdateRunnerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * In-memory, so no rows carry over between tests.
     */
    private val database = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java)
        .allowMainThreadQueries().build()
    private val store = StoreGraph(context, database)
    private val preferences = store.preferences
    private val runner = store.runner
    /**
     * A fresh temporary directory per test; the local server serves files from it, and the key
     * store and APKs live in it.
     */
    private val work = Files.createTempDirectory("store")
    private val keys = work.resolve("keys.p12").toFile()
    /**
     * Filled by the collector below and read by the polling helpers; the failure message of
     * `await` prints it.
     */
    private val events = CopyOnWriteArrayList<UpdateRunnerEvent>()
    /**
     * Unconfined runs the collecting coroutine at once in the caller, so collection starts inside
     * init.
     */
    private val collector = CoroutineScope(Dispatchers.Unconfined)

    init {
        // Makes the app device owner before any job runs.
        shadowOf(store.dpm).setDeviceOwner(MiraTraDeviceAdminReceiver.getComponentName(context))
        // Clears commits left over from an earlier test.
        HeldInstallerSession.committed.clear()
        // Starts collecting before any job is submitted.
        collector.launch { runner.events.collect { events += it } }
    }

    @After
    fun close() {
        // Stops collecting before closing the database.
        collector.cancel()
        database.close()
    }

    @Test
    fun theStoreListsPlaysNewerVersionWhichTheRunnerDownloadsVerifiesAndInstalls() {
        val apk = signedApk()
        installOldVersion()
        PlayStandIn().use { play ->
            play.trustClient()
            // Lists version 2 with the bytes of the signed APK, against the installed version 1.
            play.list(PACKAGE, LABEL, 2, "2", mapOf("base.apk" to apk.readBytes()))
            preferences.saveString(PlayAccountSession.KEY_DISPENSER_URL, play.dispenserUrl())
            preferences.saveString(PlayUpdateSource.KEY_BASE_URL, play.playBaseUrl())
            runBlocking { store.session.signIn("user@example.com") }

            val app = runBlocking { store.repository.loadInstalledApps() }.apps.single { it.packageName == PACKAGE }
            // The pair form checks the installed version 1 and the offered version 2 in one
            // assertion.
            assertEquals(1L to 2L, app.versionCode to app.update?.versionCode)
            runner.submit(UpdateJob.Managed(app.packageName, app.displayName, app.update!!))
            // The session is committed; the installer answers with the platform's status broadcast.
            answer { HeldInstallerSession.committed.firstOrNull() }
            assertEquals(UpdateRunnerEvent.Finished(PACKAGE, cancelled = false, error = null), finished())
        }
        // The job leaves the runner's state right after its Finished.
        await { runner.state.value.takeIf { it.isIdle } }
    }

    @Test
    fun aFileWithAnotherSha256FailsTheJobBeforeAnyInstall() {
        // The file's size is passed as is below, so only the checksum differs from what the
        // candidate announces.
        val apk = work.resolve("update.apk").toFile().apply { writeText("not the announced file") }
        LocalListServer(work).use { server ->
            server.trustClient()
            runner.submit(UpdateJob.Managed(PACKAGE, LABEL, candidate(server.baseUrl() + apk.name, "00".repeat(32), apk.length())))
            assertEquals(
                UpdateRunnerEvent.Finished(PACKAGE, cancelled = false, error = context.getString(R.string.mini_store_update_file_invalid)),
                finished(),
            )
        }
        // No installer session was committed.
        assertTrue(HeldInstallerSession.committed.isEmpty())
    }

    @Test
    fun anUpdateFromAnotherKeyOffersTheReinstallWhichRemovesAndInstallsTheApp() {
        val apk = signedApk()
        // Version 1 is signed with other bytes than the update's key, so the update's signer does
        // not match.
        installOldVersion(signer = byteArrayOf(1, 2, 3))
        LocalListServer(work).use { server ->
            server.trustClient()
            // Uses the file's real checksum and size, so only the signer is wrong.
            val update = candidate(server.baseUrl() + work.relativize(apk.toPath()), sha256(apk), apk.length())
            runner.submit(UpdateJob.Managed(PACKAGE, LABEL, update))
            await { events.firstOrNull { it is UpdateRunnerEvent.SignatureMismatch } }
            assertEquals(context.getString(R.string.update_error_signature_mismatch), finished().error)
            assertTrue(HeldInstallerSession.committed.isEmpty())
            // Remembered for the store's reinstall offer, and forgotten once the reinstall succeeds.
            val installedSigners = ApkSigningVerifier.readSigners(
                context.packageManager.getPackageInfo(PACKAGE, ApkSigningVerifier.archiveFlags),
            )!!.current
            assertTrue(SignatureMismatchMemory(context).isRemembered(PACKAGE, installedSigners))

            // Waits for the runner to go idle and clears events, so `finished` picks the
            // reinstall's own Finished event.
            await { runner.state.value.takeIf { it.isIdle } }
            events.clear()
            runner.submit(UpdateJob.Reinstall(PACKAGE, LABEL, update))
            // The installed copy is removed first, then the update is installed as a new app.
            answer { shadowOf(context.packageManager.packageInstaller).getLastUninstalledStatusReceiver(PACKAGE) }
            answer { HeldInstallerSession.committed.firstOrNull() }
            assertEquals(UpdateRunnerEvent.Finished(PACKAGE, cancelled = false, error = null), finished())
            assertFalse(SignatureMismatchMemory(context).isRemembered(PACKAGE, installedSigners))
        }
    }

    @Test
    fun cancellingARunningDownloadEndsTheJobAsCancelledWithoutAnInstall() {
        // Holds the server's handler part way through the body until the test lets it go.
        val release = CountDownLatch(1)
        LocalListServer(work).use { server ->
            server.trustClient()
            // Declares 64 bytes, sends 8 and flushes, then blocks for up to 10 seconds, so the
            // download stays in progress.
            server.handle("/slow.apk") { exchange ->
                exchange.sendResponseHeaders(200, 64)
                exchange.responseBody.apply { write(ByteArray(8)); flush() }
                release.await(10, TimeUnit.SECONDS)
                exchange.responseBody.write(ByteArray(56))
                exchange.close()
            }
            runner.submit(UpdateJob.Managed(PACKAGE, LABEL, candidate(server.baseUrl() + "slow.apk", "00".repeat(32), 64)))
            // Cancels only once the job has reached the DOWNLOADING stage.
            await { runner.state.value.jobFor(PACKAGE)?.takeIf { it.stage == UpdateOperationStage.DOWNLOADING } }
            runner.cancel(PACKAGE)
            // Releases the handler after the cancel, so the remaining 56 bytes arrive only after
            // the job was cancelled.
            release.countDown()
            assertEquals(UpdateRunnerEvent.Finished(PACKAGE, cancelled = true, error = null), finished())
        }
        assertTrue(HeldInstallerSession.committed.isEmpty())
    }

    @Test
    fun uninstallingAnUpdatedSystemAppRevertsItToTheFactoryVersion() {
        // Flags the installed copy as a system app that has been updated.
        installOldVersion(signer = byteArrayOf(1), flags = ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        // Runs the uninstall off the test thread, so the test can answer its status broadcast and
        // idle the looper while it waits.
        val outcome = collector.async(Dispatchers.IO) { store.operator.uninstall(PACKAGE) }
        answer { shadowOf(context.packageManager.packageInstaller).getLastUninstalledStatusReceiver(PACKAGE) }
        await { outcome.takeIf { it.isCompleted } }
        assertEquals(UninstallOutcome.REVERTED_TO_FACTORY_VERSION, runBlocking { outcome.await() })
    }

    /**
     * A catalog candidate at version 2 with one BASE artifact named base.apk.
     */
    private fun candidate(url: String, sha256: String, size: Long) = UpdateCandidate(
        PACKAGE, LABEL, versionCode = 2, versionName = "2", source = UpdateCandidate.SOURCE_CATALOG,
        artifacts = listOf(UpdateArtifact(UpdateArtifactRole.BASE, "base.apk", url, size, sha256)),
    )

    /** Version 1 of the package, signed by [signer]: by default the key the update is signed with. */
    private fun installOldVersion(signer: ByteArray = TestApks.certificate(keys), flags: Int = 0) {
        // The deprecated `signatures` field is set to give the installed copy its signer.
        @Suppress("DEPRECATION")
        shadowOf(context.packageManager).installPackage(
            PackageInfo().apply {
                packageName = PACKAGE
                longVersionCode = 1
                signatures = arrayOf(Signature(signer))
                applicationInfo = ApplicationInfo().apply {
                    packageName = PACKAGE
                    this.flags = flags
                }
            },
        )
    }

    /** Answers the installer call whose status receiver [receiver] gives, as the platform does. */
    private fun answer(receiver: () -> IntentSender?) {
        // Waits until the receiver exists, then sends it an intent carrying STATUS_SUCCESS.
        await(receiver).sendIntent(context, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null)
    }

    /** Version 2 of the package, signed with the store's key. */
    private fun signedApk(): File = TestApks.signed(work.toFile(), PACKAGE, 2, keys)

    /**
     * Lowercase hex of the digest, two characters per byte; byte 0x0a gives "0a", so 32 bytes give
     * 64 characters.
     */
    private fun sha256(file: File) =
        MessageDigest.getInstance("SHA-256").digest(file.readBytes()).joinToString("") { "%02x".format(it) }

    /**
     * The first Finished event in the order received.
     */
    private fun finished() = await { events.filterIsInstance<UpdateRunnerEvent.Finished>().firstOrNull() }

    /** Runs the main looper, where the installer's broadcasts arrive, until [value] gives a result. */
    private fun <T : Any> await(value: () -> T?): T {
        // Idles the looper before each check so broadcasts queued there are delivered; once 10
        // seconds pass, it fails with the events gathered so far.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "timed out; events: $events" }
            Thread.sleep(20)
        }
    }

    private companion object {
        const val PACKAGE = "com.example.storeapp"
        const val LABEL = "Store App"
    }
}
