package com.miratra.mdm.utils

import android.content.pm.Signature
import android.net.Uri
import com.miratra.mdm.R
import com.miratra.mdm.receivers.InstallReceiver
import com.miratra.mdm.utils.update.ManualPackageInstaller
import com.miratra.mdm.utils.update.ManualPackageInstaller_Factory
import java.io.File
import java.util.jar.JarFile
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
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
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
        assertTrue(packageInstaller.allSessions.isEmpty())
    }

    @Test
    fun aSignedApkIsCommittedWithTheStatusGoingToInstallReceiver() = runBlocking {
        val apk = signedApk("org.example.manual")
        // The .zip form puts the APK at a known path, where the signed archive is registered.
        val picked = archive("app.zip", "app.apk" to apk)
        registerSignedArchive(apk, File(context.cacheDir, "manual_install_bundle/0-app.apk"))

        val result = installer.install(picked, ManualPackageInstaller.Origin.SETTINGS)

        assertEquals(ManualPackageInstaller.Result.Submitted("org.example.manual", isNewInstall = true), result)
        assertEquals("org.example.manual", packageInstaller.allSessions.single().appPackageName)
        // Robolectric's session commit sends its status PendingIntent at once.
        val status = shadowOf(context).broadcastIntents.single { it.component?.className == InstallReceiver::class.java.name }
        assertTrue(status.getBooleanExtra("manual_is_new_install", false))
    }

    @Test
    fun aBundleWithoutASplitForTheDevicesAbiIsRefused() = runBlocking {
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
        ZipOutputStream(file.outputStream()).use { zip ->
            for ((entry, apk) in entries) {
                zip.putNextEntry(ZipEntry(entry))
                apk.inputStream().use { it.copyTo(zip) }
            }
        }
        return Uri.fromFile(file)
    }

    /** An APK packaged by Debian's aapt and signed (v1) by the JDK's keytool and jarsigner. */
    private fun signedApk(packageName: String, split: String? = null): File {
        val dir = temp.newFolder()
        File(dir, "AndroidManifest.xml").writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$packageName" """ + (split?.let { """split="$it" """ } ?: "") +
                """android:versionCode="1"><application android:hasCode="false"/></manifest>""",
        )
        val jdk = File(System.getProperty("java.home"), "bin")
        run(dir, "aapt", "package", "-M", "AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", "app.apk")
        run(dir, "$jdk/keytool", "-genkeypair", "-keystore", "key.p12", "-storepass", "secret", "-alias", "key", "-keyalg", "RSA", "-dname", "CN=test")
        run(dir, "$jdk/jarsigner", "-keystore", "key.p12", "-storepass", "secret", "app.apk", "key")
        return File(dir, "app.apk")
    }

    private fun run(dir: File, vararg command: String) =
        check(ProcessBuilder(*command).directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() == 0) { command.first() }

    /**
     * Robolectric's archive parser reads the package but no certificates (its StrictJarFile natives are
     * missing), so the parsed archive gets the JAR signer the JDK verified, registered at [path].
     */
    private fun registerSignedArchive(apk: File, path: File) {
        val info = context.packageManager.getPackageArchiveInfo(apk.path, 0)!!
        @Suppress("DEPRECATION")
        info.signatures = JarFile(apk).use { jar ->
            val manifest = jar.getJarEntry("AndroidManifest.xml")
            jar.getInputStream(manifest).use { it.readBytes() }
            manifest.codeSigners.map { Signature(it.signerCertPath.certificates.first().encoded) }.toTypedArray()
        }
        shadowOf(context.packageManager).setPackageArchiveInfo(path.path, info)
    }
}
