/*
 * Builds the JSON extras for a device-owner provisioning QR code from the app's own installed APK.
 * build returns SplitInstall for split installs and checks that the base APK file is readable. It
 * then derives a checksum from that archive's signing certificates and only afterwards assembles
 * JSON naming the admin receiver, the checksum and the caller's download URL. Failures along the
 * signature path are caught and reported as Unavailable with a reason instead of propagating.
 */
package com.miratra.mdm.provisioning.qr

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Base64
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import java.io.File
import java.security.MessageDigest
import org.json.JSONObject

object DeviceOwnerQrPayload {
    /**
     * Ready carries the finished JSON; the other two cases tell the caller why no payload could be
     * made.
     */
    sealed interface Result {
        data class Ready(val contract: Contract) : Result

        data class Unavailable(val reason: String) : Result

        data object SplitInstall : Result
    }

    data class Contract(
        val json: String,
        val downloadUrl: String,
        val signatureChecksum: String,
    )

    fun build(context: Context, downloadUrl: String): Result {
        val applicationInfo = context.applicationInfo
        val splitPaths = applicationInfo.splitSourceDirs
        /**
         * Any split paths end the build here, before any file access or signature reading.
         */
        if (!splitPaths.isNullOrEmpty()) {
            return Result.SplitInstall
        }
        val apkPath = applicationInfo.sourceDir
            ?: return Result.Unavailable("The installed APK path is unavailable")
        val apkFile = File(apkPath)
        if (!apkFile.isFile || !apkFile.canRead()) {
            return Result.Unavailable("The installed APK cannot be read at $apkPath")
        }
        /**
         * A null checksum covers every failure inside signatureChecksum: an unreadable archive, no
         * signers or a thrown exception.
         */
        val checksum = signatureChecksum(context, apkPath)
            ?: return Result.Unavailable("The APK signature could not be read")

        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        val json = JSONObject().apply {
            // flattenToShortString writes the package and class, shortening the class to a leading
            // dot when it lies inside the package.
            put(EXTRA_COMPONENT_NAME, admin.flattenToShortString())
            put(EXTRA_SIGNATURE_CHECKSUM, checksum)
            put(EXTRA_DOWNLOAD_LOCATION, downloadUrl)
            // Both flags are fixed: system apps stay enabled and encryption is not skipped.
            put(EXTRA_LEAVE_SYSTEM_APPS_ENABLED, true)
            put(EXTRA_SKIP_ENCRYPTION, false)
        }.toString()

        return Result.Ready(
            Contract(
                json = json,
                downloadUrl = downloadUrl,
                signatureChecksum = checksum,
            ),
        )
    }

    /**
     * Each signer certificate's encoded bytes go, in the returned order, into one SHA-256 digest.
     * That digest is written as URL-safe Base64 without padding or line breaks, so 32 bytes become
     * 43 characters. The returns inside runCatching leave the whole function with null.
     */
    private fun signatureChecksum(context: Context, apkPath: String): String? {
        return runCatching {
            val packageManager = context.packageManager
            val packageInfo = archiveInfo(packageManager, apkPath) ?: return null
            val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.signingInfo?.apkContentsSigners.orEmpty()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures.orEmpty()
            }
            if (signers.isEmpty()) return null
            val digest = MessageDigest.getInstance("SHA-256").apply {
                signers.forEach { signature -> update(signature.toByteArray()) }
            }.digest()
            Base64.encodeToString(
                digest,
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
            )
        }.getOrNull()
    }

    /**
     * On API 33 and above the PackageInfoFlags overload is used; on lower levels the int overload
     * is used. Any exception gives null.
     */
    @Suppress("DEPRECATION")
    private fun archiveInfo(packageManager: PackageManager, apkPath: String): PackageInfo? {
        return runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageArchiveInfo(
                    apkPath,
                    PackageManager.PackageInfoFlags.of(signingFlags().toLong()),
                )
            } else {
                packageManager.getPackageArchiveInfo(apkPath, signingFlags())
            }
        }.getOrNull()
    }

    /**
     * The flag follows the same API-level split as signatureChecksum, so the field read there
     * (signingInfo or signatures) is the one that was requested.
     */
    @Suppress("DEPRECATION")
    private fun signingFlags(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            PackageManager.GET_SIGNATURES
        }

    // Provisioning extras written into the QR payload.
    private const val EXTRA_COMPONENT_NAME =
        "android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME"
    private const val EXTRA_SIGNATURE_CHECKSUM =
        "android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM"
    private const val EXTRA_DOWNLOAD_LOCATION =
        "android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION"
    private const val EXTRA_LEAVE_SYSTEM_APPS_ENABLED =
        "android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED"
    private const val EXTRA_SKIP_ENCRYPTION =
        "android.app.extra.PROVISIONING_SKIP_ENCRYPTION"
}
