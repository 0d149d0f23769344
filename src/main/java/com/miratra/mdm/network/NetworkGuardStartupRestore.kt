package com.miratra.mdm.network

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import androidx.core.content.ContextCompat
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.utils.FileLogger

/**
 * Restarts the tunnel on process start when a network guard owner still
 * holds the Always-On VPN.
 */
object NetworkGuardStartupRestore {
    private const val TAG = "NetworkGuard"

    /**
     * Asks the VPN service to bring the tunnel up when an owner is reported
     * and VPN consent is granted. Does nothing without an owner, and only logs
     * when consent is missing.
     */
    fun restoreIfOwned(context: Context) {
        val devicePolicyManager =
            context.getSystemService(DevicePolicyManager::class.java) ?: return
        // Restoring is limited to the device-owner case; any other install returns silently
        // without logging.
        if (!devicePolicyManager.isDeviceOwnerApp(context.packageName)) {
            return
        }

        val owners = NetworkGuardCoordinator.owners(
            context,
            devicePolicyManager,
            MiraTraDeviceAdminReceiver.getComponentName(context),
        )
        if (owners.isEmpty()) {
            return
        }

        // prepare returns a consent intent when the user has not approved this app as a VPN; no
        // dialog can be shown at process start, so this only logs.
        if (VpnService.prepare(context) != null) {
            FileLogger.log(
                TAG,
                "Process started with $owners holding the Always-On VPN, but VPN consent is missing.",
            )
            return
        }

        // startForegroundService can throw, for example under background-start restrictions; the
        // failure is logged instead of crashing process start.
        runCatching {
            ContextCompat.startForegroundService(
                context,
                Intent(context, BlockerVpnService::class.java).apply {
                    action = "com.miratra.mdm.firewall.ACTION_START"
                },
            )
        }.onSuccess {
            FileLogger.log(
                TAG,
                "Process started with $owners holding the Always-On VPN; tunnel start requested.",
            )
        }.onFailure { error ->
            FileLogger.log(
                TAG,
                "Could not restart the tunnel on process start: ${error.javaClass.simpleName}: ${error.message}",
            )
        }
    }
}
