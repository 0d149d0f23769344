/*
 * Cuts all device traffic by making this app's VPN the lockdown Always-On VPN. Enabling refuses
 * when another package holds Always-On VPN, switches the shared tunnel mode to BLOCK_DEVICE,
 * claims NetworkGuardCoordinator ownership for DEVICE_NETWORK_BLOCK, tells the other guard owners
 * to stand down and starts BlockerVpnService. Disabling releases ownership and stops the service
 * only while this feature still owns the guard, and isPolicyActive reports that same ownership.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.content.ContextCompat

import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.network.TunnelMode
import com.miratra.mdm.services.BlockerVpnService
import com.miratra.mdm.services.NetfreeMonitorService

object BlockAllNetworkFeature : ProtectionFeature {
    override val id = "block_all_network"
    override val titleRes = R.string.feature_block_all_network_title
    override val descriptionRes = R.string.feature_block_all_network_description
    override val iconRes = R.drawable.ic_cloud_off
    override val requiredSdkVersion = Build.VERSION_CODES.N

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean
    ) {
        if (enable) {
            // check throws IllegalStateException before any state changes, so a refusal leaves the
            // tunnel mode and services untouched.
            check(
                NetworkGuardCoordinator.foreignAlwaysOnVpnPackage(context, dpm, admin) == null
            ) { "Another Always-On VPN is active" }

            NetfreeMonitorService.standDown(context)
            // Remembered so that a rejected claim restores the earlier tunnel mode instead of
            // leaving BLOCK_DEVICE set.
            val previousTunnelMode = NetworkGuardCoordinator.tunnelMode(context)
            NetworkGuardCoordinator.setTunnelMode(context, TunnelMode.BLOCK_DEVICE)
            val claimed = NetworkGuardCoordinator.claim(
                context = context,
                dpm = dpm,
                admin = admin,
                newOwner = NetworkGuardOwner.DEVICE_NETWORK_BLOCK,
                lockdown = true
            )
            if (!claimed) {
                NetworkGuardCoordinator.setTunnelMode(context, previousTunnelMode)
                throw IllegalStateException("Android rejected the Always-On VPN claim")
            }
            // Other owners are stood down only after the claim succeeds, so a rejected claim
            // leaves them running.
            listOf(
                NetworkGuardOwner.NETFREE_GUARD,
                NetworkGuardOwner.ROUTE_NETWORK_ONLY,
                NetworkGuardOwner.APP_FIREWALL,
                NetworkGuardOwner.DNS_AD_BLOCK
            ).forEach { NetworkGuardCoordinator.standDown(context, it) }

            val serviceIntent = Intent(context, BlockerVpnService::class.java).apply {
                action = "com.miratra.mdm.firewall.ACTION_START"
            }
            // Started as a foreground service, which lets the start go through from the background
            // on API 26 and later.
            ContextCompat.startForegroundService(context, serviceIntent)
        } else {
            // When another owner holds the guard, disabling does nothing, so this feature never
            // releases or stops a VPN it does not own.
            if (!NetworkGuardCoordinator.isOwnedBy(
                    context, dpm, admin, NetworkGuardOwner.DEVICE_NETWORK_BLOCK
                )
            ) return
            val released = NetworkGuardCoordinator.release(
                context, dpm, admin, NetworkGuardOwner.DEVICE_NETWORK_BLOCK
            )
            if (!released) throw IllegalStateException(
                "Android rejected the Always-On VPN release"
            )
            val serviceIntent = Intent(context, BlockerVpnService::class.java).apply {
                action = "com.miratra.mdm.firewall.ACTION_STOP"
            }
            context.startService(serviceIntent)
        }
    }

    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName
    ): Boolean = NetworkGuardCoordinator.isOwnedBy(
        context, dpm, admin, NetworkGuardOwner.DEVICE_NETWORK_BLOCK
    )
}
