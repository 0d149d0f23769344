/*
 * Runs ManualPackageInstaller against Robolectric's PackageInstaller with three picked files:
 * plain text named like an APK, a signed APK, and an .apks zip whose only split is built for an
 * ABI the device lacks. The installer is built by generated factories over a SecureUpdateHelper,
 * with the ReadFileDataSource and NoIncrementalStorage shadows added through @Config. All files
 * live in a TemporaryFolder. signedApk builds APKs for version 1 with the keys.p12 path in that
 * folder. archive zips such files under chosen entry names. Refusals are compared by the localized
 * message the result carries.
 */
package com.miratra.mdm.utils

import android.net.Uri
import com.miratra.mdm.NoIncrementalStorage
import com.miratra.mdm.R
import com.miratra.mdm.ReadFileDataSource
import com.miratra.mdm.TestApks
import com.miratra.mdm.receivers.InstallReceiver
import com.miratra.mdm.utils.update.ManualPackageInstaller
import com.miratra.mdm.utils.update.ManualPackageInstaller_Factory
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ReadFileDataSource::class, NoIncrementalStorage::class])
class ManualInstallTest {

    @get:Rule
    val temp = TemporaryFolder()

    private val context = RuntimeEnvironment.getApplication()
    private val installer = ManualPackageInstaller_Factory.newInstance(context, SecureUpdateHelper_Factory.newInstance(context))
    private val packageInstaller = context.packageManager.packageInstaller

    @Test
    fun aFileThatIsNoApkIsRefused() = runBlocking {
        val picked = temp.newFile("notes.apk").apply { writeText("not an apk") }

        val result = installer.install(Uri.fromFile(picked), ManualPackageInstaller.Origin.SETTINGS)

        assertEquals(ManualPackageInstaller.Result.Refused(context.getString(R.string.error_reading_apk)), result)
        // A refused file must not leave an install session behind.
        assertTrue(packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun aSignedApkIsCommittedWithTheStatusGoingToInstallReceiver() = runBlocking {
        val picked = Uri.fromFile(signedApk("org.example.manual"))

        val result = installer.install(picked, ManualPackageInstaller.Origin.SETTINGS)

        assertEquals(ManualPackageInstaller.Result.Submitted("org.example.manual", isNewInstall = true), result)
        // Exactly one session was opened, and it carries the APK's package name.
        assertEquals("org.example.manual", packageInstaller.allSessions.single().appPackageName)
        // Robolectric's session commit sends its status PendingIntent at once.
        val status = shadowOf(context).broadcastIntents.single { it.component?.className == InstallReceiver::class.java.name }
        // The status broadcast reaches InstallReceiver with the new-install flag matching
        // isNewInstall in the result.
        assertTrue(status.getBooleanExtra("manual_is_new_install", false))
    }

    @Test
    fun aBundleWithoutASplitForTheDevicesAbiIsRefused() = runBlocking {
        // The device reports only x86_64, so no split in the bundle fits any of its ABIs.
        ShadowBuild.setSupportedAbis(arrayOf("x86_64"))
        val picked = archive(
            "app.apks",
            "base.apk" to signedApk("org.example.manual"),
            "split_config.arm64_v8a.apk" to signedApk("org.example.manual", split = "config.arm64_v8a"),
        )

        val result = installer.install(picked, ManualPackageInstaller.Origin.SETTINGS)

        assertEquals(ManualPackageInstaller.Result.Refused(context.getString(R.string.update_error_archive_incompatible)), result)
    }

    private fun archive(name: String, vararg entries: Pair<String, File>): Uri {
        val file = temp.newFile(name)
        // use closes the zip, which writes its central directory before the Uri is handed out.
        // Each entry holds the copied bytes of its file under the given name.
        ZipOutputStream(file.outputStream()).use { zip ->
            for ((entry, apk) in entries) {
                zip.putNextEntry(ZipEntry(entry))
                apk.inputStream().use { it.copyTo(zip) }
            }
        }
        return Uri.fromFile(file)
    }

    private fun signedApk(packageName: String, split: String? = null): File =
        TestApks.signed(temp.root, packageName, 1, File(temp.root, "keys.p12"), split)
}
