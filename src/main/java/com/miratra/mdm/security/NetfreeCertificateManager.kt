/*
 * Exposes the bundled CA certificates as a fixed list, turns each raw resource into DER bytes, and
 * passes those bytes to DevicePolicyManager under the device admin component to check, install or
 * remove them. Callers get DER from readDer, then hand it to isInstalled, install or uninstall.
 * Each of those returns false when the app is not device owner, and exceptions from
 * DevicePolicyManager are caught rather than propagated.
 */
package com.miratra.mdm.security

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.AppLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Installs, checks and removes the bundled NetFree CA certificates through DevicePolicyManager.
 * All changes require the app to be device owner.
 */
@Singleton
class NetfreeCertificateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
) {

    private companion object {
        const val TAG = "NetfreeCertificates"
    }

    data class NetfreeCertificate(
        val id: String,
        val label: String,
        val resourceId: Int,
    )

    val certificates: List<NetfreeCertificate> = listOf(
        NetfreeCertificate("rsa", "RSA", R.raw.netfree_ca_rsa),
        NetfreeCertificate("rsa_2037", "RSA 2037", R.raw.netfree_ca_rsa_2037),
        NetfreeCertificate("prime256v1", "ECDSA P-256", R.raw.netfree_ca_prime256v1),
        NetfreeCertificate("secp384r1", "ECDSA P-384", R.raw.netfree_ca_secp384r1),
        NetfreeCertificate("ed25519", "Ed25519", R.raw.netfree_ca_ed25519),
    )

    val isDeviceOwner: Boolean get() = dpm.isDeviceOwnerApp(context.packageName)

    private fun admin(): ComponentName =
        MiraTraDeviceAdminReceiver.getComponentName(context)

    /**
     * Parses the bundled certificate resource and returns its DER encoding, or null when it
     * cannot be read.
     */
    fun readDer(certificate: NetfreeCertificate): ByteArray? {
        /**
         * A missing resource, a bad encoding or a failed cast is logged and yields null;
         * re-encoding the parsed certificate yields DER whether the resource held PEM or DER.
         */
        return runCatching {
            val cf = CertificateFactory.getInstance("X.509")
            context.resources.openRawResource(certificate.resourceId).use { input ->
                val cert = cf.generateCertificate(input) as X509Certificate
                cert.encoded
            }
        }.onFailure {
            AppLogger.w(TAG, "${certificate.label} could not be read: ${it.message}")
        }.getOrNull()
    }

    fun isInstalled(der: ByteArray): Boolean {
        if (!isDeviceOwner) return false
        // A throw from hasCaCertInstalled counts as not installed.
        return runCatching { dpm.hasCaCertInstalled(admin(), der) }.getOrDefault(false)
    }

    fun install(der: ByteArray): Boolean {
        if (!isDeviceOwner) return false
        // A certificate that is already present counts as success without calling installCaCert.
        if (isInstalled(der)) return true
        // Success needs a true result from installCaCert and a confirming isInstalled check; a
        // throw is logged and yields false.
        return runCatching { dpm.installCaCert(admin(), der) }
            .onFailure { AppLogger.w(TAG, "Install threw: ${it.message}") }
            .getOrNull() == true && isInstalled(der)
    }

    fun uninstall(der: ByteArray): Boolean {
        if (!isDeviceOwner) return false
        runCatching { dpm.uninstallCaCert(admin(), der) }
            .onFailure { AppLogger.w(TAG, "Remove threw: ${it.message}") }
        // The result comes from re-checking presence, not from the uninstall call, so a logged
        // throw still reports true if the certificate is absent.
        return !isInstalled(der)
    }
}
