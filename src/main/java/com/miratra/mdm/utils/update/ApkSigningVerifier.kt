package com.miratra.mdm.utils.update

import android.annotation.SuppressLint
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import com.miratra.mdm.utils.FileLogger
import java.security.MessageDigest
import java.util.Locale

/**
 * Decides whether a downloaded APK may be installed over an already-installed one,
 * by comparing SHA-256 digests of their signing certificates.
 */
internal object ApkSigningVerifier {

    /**
     * Flags to request when reading a package's signers: the signing certificates on
     * API 28+, together with the legacy signatures field that [readSigners] falls
     * back to.
     */
    @get:SuppressLint("InlinedApi")
    val archiveFlags: Int
        get() {
            @Suppress("DEPRECATION")
            val signatureFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The legacy flag is kept on API 28+ so the fallback below has data when
                // SigningInfo is missing or empty.
                PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
            } else {
                PackageManager.GET_SIGNATURES
            }
            return signatureFlags
        }

    /**
     * The signing certificates of a package, or null when none could be read.
     */
    fun readSigners(info: PackageInfo): ApkSignerSet? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signing = info.signingInfo
            if (signing != null) {
                val current =
                    signing.apkContentsSigners?.map(::digest)?.toSet().orEmpty()
                // Without a usable current set, fall through to the legacy field
                // rather than accepting a history on its own.
                if (current.isNotEmpty()) {
                    // A null history becomes empty, and the rotation check in continues then
                    // refuses any installed signer, since current is never empty.
                    val history =
                        signing.signingCertificateHistory?.map(::digest)?.toSet().orEmpty()
                    return ApkSignerSet(
                        current = current,
                        history = history,
                        multipleSigners = signing.hasMultipleSigners(),
                        // Only SigningInfo reports rotation history.
                        rotationHistoryKnown = true,
                        readThroughLegacyField = false
                    )
                }
            }
        }
        @Suppress("DEPRECATION")
        val legacy = info.signatures
        val current = legacy?.map(::digest)?.toSet().orEmpty()
        // Null lets callers report a missing signature instead of a mismatch.
        if (current.isEmpty()) return null
        // The legacy field gives no rotation history, so the current signers stand in
        // for it and the rotation allowance is withheld.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SigningInfo was unusable on a platform that provides it.
            FileLogger.log("ApkSigning", "Signers for ${info.packageName} came from the legacy field on API ${Build.VERSION.SDK_INT}; no rotation history is available for this read.")
        }
        // History is set to the current signers so membership checks against it still find them.
        return ApkSignerSet(
            current = current,
            history = current,
            // More than one legacy signer is taken as multiple signers.
            multipleSigners = current.size > 1,
            rotationHistoryKnown = false,
            readThroughLegacyField = true
        )
    }

    /**
     * Judges an APK on its own, when there is no installed package to compare it
     * against. Null means it is accepted.
     */
    fun checkArchive(archive: PackageInfo): ApkSigningProblem? {
        if (readSigners(archive) == null) return ApkSigningProblem.ARCHIVE_SIGNATURE_MISSING
        return null
    }

    /**
     * Null means the update is accepted, otherwise why it was refused.
     */
    fun check(installed: PackageInfo, archive: PackageInfo): ApkSigningProblem? {
        // An installed package with no readable signature is a package this verifier
        // cannot judge rather than one signed differently.
        val installedSet =
            readSigners(installed) ?: return ApkSigningProblem.INSTALLED_SIGNATURE_MISSING
        val archiveSet =
            readSigners(archive) ?: return ApkSigningProblem.ARCHIVE_SIGNATURE_MISSING
        if (continues(installedSet, archiveSet)) return null
        return ApkSigningProblem.SIGNATURE_MISMATCH
    }

    /**
     * Whether [archive] may replace [installed]. With multiple signers on either side
     * the current sets must be equal. Otherwise every installed signer must appear in
     * the archive's rotation history when that is known; failing that, the current
     * sets must be equal, or every archive signer must appear in the installed
     * package's known history.
     */
    private fun continues(installed: ApkSignerSet, archive: ApkSignerSet): Boolean {
        if (installed.multipleSigners || archive.multipleSigners) {
            // Rotation history is not consulted here, so only identical current sets pass.
            return installed.current == archive.current
        }
        if (archive.rotationHistoryKnown) {
            // A rotated archive lists its earlier keys in its history, so it passes even when its
            // current signer differs from the installed one.
            return installed.current.all { it in archive.history }
        }
        if (archive.current == installed.current) return true
        if (installed.rotationHistoryKnown) {
            // Reached only when the archive's history is unknown, so its signers must be ones the
            // installed package's history lists.
            return archive.current.all { it in installed.history }
        }
        return false
    }

    /**
     * Each byte becomes two hex digits, so every digest is a 64-character lowercase string.
     */
    private fun digest(signature: Signature): String =
        MessageDigest.getInstance("SHA-256")
            .digest(signature.toByteArray())
            .joinToString("") { "%02x".format(it) }
            .lowercase(Locale.ROOT)
}
