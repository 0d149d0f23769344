package com.miratra.mdm

import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.Paths
import java.security.KeyStore
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * APKs for the install tests: Debian's aapt packages a manifest and apksigner signs it with the key
 * in [keys], which keytool makes at first use. Robolectric reads their signatures with the two
 * shadows below.
 */
object TestApks {
    private const val PASSWORD = "store-key"
    private const val FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

    fun signed(dir: File, packageName: String, versionCode: Int, keys: File, split: String? = null): File {
        val work = Files.createTempDirectory(dir.toPath(), "apk").toFile()
        val out = File(work, "app.apk")
        val manifest = File(work, "AndroidManifest.xml")
        manifest.writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$packageName"""" +
                (split?.let { """ split="$it"""" } ?: "") +
                """ android:versionCode="$versionCode" android:versionName="$versionCode">""" +
                """<uses-sdk android:minSdkVersion="21"/><application android:hasCode="false"/></manifest>""",
        )
        exec("aapt", "package", "-f", "-M", manifest.path, "-I", FRAMEWORK, "-F", out.path)
        if (!keys.exists()) {
            exec(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "store",
                "-keyalg", "RSA", "-dname", "CN=Store", "-validity", "2", "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-keystore", keys.path,
            )
        }
        exec(
            "apksigner", "sign", "--ks", keys.path, "--ks-pass", "pass:$PASSWORD", "--ks-key-alias", "store",
            "--v4-signing-enabled", "false", out.path,
        )
        return out
    }

    /** The certificate of the key in [keys], as a package's signature holds it. */
    fun certificate(keys: File): ByteArray = KeyStore.getInstance("PKCS12").run {
        keys.inputStream().use { load(it, PASSWORD.toCharArray()) }
        getCertificate("store").encoded
    }

    private fun exec(vararg command: String) {
        val process = ProcessBuilder(*command).redirectErrorStream(true).start()
        val output = process.inputStream.readBytes().decodeToString()
        check(process.waitFor() == 0) { "${command.first()} failed: $output" }
    }
}

/**
 * The platform's APK signature check maps the file into a DirectByteBuffer, which Robolectric's
 * sandbox may not build; this feeds the same bytes, read from the file, to the digester.
 */
@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
class ReadFileDataSource {
    @RealObject
    lateinit var real: Any

    @Implementation
    fun feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") digester: Any, offset: Long, size: Int) {
        val start = ReflectionHelpers.getField<Long>(real, "mFilePosition") + offset
        val channel = FileInputStream(ReflectionHelpers.getField<FileDescriptor>(real, "mFd")).channel
        val buffer = ByteBuffer.allocate(size)
        while (buffer.hasRemaining() && channel.read(buffer, start + buffer.position()) >= 0) Unit
        buffer.flip()
        digester.javaClass.getMethod("consume", ByteBuffer::class.java).apply { isAccessible = true }.invoke(digester, buffer)
    }
}

/** Robolectric reads a descriptor's number only with java.io opened; no file here is on incremental storage. */
@Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
class NoIncrementalStorage {
    companion object {
        @JvmStatic
        @Implementation
        fun isIncrementalFileFd(fd: FileDescriptor): Boolean = false
    }
}
