package com.miratra.mdm.ministore.data

import android.content.Context
import android.content.pm.ApplicationInfo
import java.io.File
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipFile

/**
 * Apps treated as sensitive to their install source: the listed packages plus
 * any installed package whose APKs or native library directory contain
 * libpairipcore.so.
 */
object InstallSourceSensitiveApps {

    private val PACKAGES = setOf(
        "com.ideomobile.hapoalim",
        "com.bankjerusalem",
        "com.payboxapp",
        "com.google.android.apps.walletnfcrel",
        "ai.x.grok",
        "com.egged.egg"
    )

    /** Native library whose presence marks an app as sensitive. */
    private const val PLAY_INSTALL_CHECK_LIBRARY = "libpairipcore.so"

    // Scan results keyed by the base APK path
    private val scanned = ConcurrentHashMap<String, Boolean>()

    /** Package-name lookup only, without scanning the installed APKs. */
    fun isSensitive(packageName: String): Boolean = packageName in PACKAGES

    fun isSensitive(context: Context, packageName: String): Boolean {
        if (packageName in PACKAGES) return true
        val info = runCatching {
            context.packageManager.getApplicationInfo(packageName, 0)
        }.getOrNull() ?: return false
        val entry = info.sourceDir ?: return false
        // Results are cached by base APK path. A package not installed returns false above and is
        // never cached.
        scanned[entry]?.let { return it }
        // A null split list means only the base APK is scanned.
        val split = info.splitSourceDirs?.toList() ?: emptyList()
        val allApks = buildList {
            add(entry)
            addAll(split)
        }
        // Check the zip entries of every APK, then the extracted native library dir
        val result = allApks.any { carriesPlayInstallCheck(it) } ||
                nativeLibraryDirCarriesCheck(info.nativeLibraryDir)
        // If another thread stored a result for this path first, that stored value is returned, so
        // all callers agree on one answer per path.
        return scanned.putIfAbsent(entry, result) ?: result
    }

    private fun carriesPlayInstallCheck(apkPath: String): Boolean = runCatching {
        // This matches the library under any ABI folder, for example
        // "lib/arm64-v8a/libpairipcore.so". An unreadable APK counts as not carrying it.
        ZipFile(apkPath).use { zip ->
            Collections.list(zip.entries()).any { entry ->
                entry.name.startsWith("lib/") &&
                    entry.name.endsWith("/$PLAY_INSTALL_CHECK_LIBRARY")
            }
        }
    }.getOrDefault(false)

    private fun nativeLibraryDirCarriesCheck(directory: String?): Boolean = runCatching {
        directory != null && File(directory, PLAY_INSTALL_CHECK_LIBRARY).exists()
    }.getOrDefault(false)
}
