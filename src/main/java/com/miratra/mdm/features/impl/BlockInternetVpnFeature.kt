/*
 * Switches the per-app firewall on or off through the shared Always-On VPN slot that
 * NetworkGuardCoordinator manages. Enabling runs three checks before starting BlockerVpnService:
 * no foreign Always-On VPN, VPN consent granted, and the claim accepted. Any failed check throws.
 * Disabling first confirms the firewall owns the slot and releases it. It then either rebuilds the
 * tunnel for a remaining owner or stops the service. isPolicyActive reports coordinator ownership,
 * not whether the service is running.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build

import androidx.core.content.ContextCompat

import com.miratra.mdm.R
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.services.BlockerVpnService

/**
 * The per-app firewall: takes the Always-On VPN slot as APP_FIREWALL owner through
 * NetworkGuardCoordinator and drives BlockerVpnService to match, as DnsAdBlockFeature does.
 */
object BlockInternetVpnFeature : ProtectionFeature {

    override val id = NetworkGuardCoordinator.APP_FIREWALL_FEATURE_ID
    override val titleRes = R.string.feature_firewall_title
    override val descriptionRes = R.string.feature_firewall_description
    override val iconRes = R.drawable.ic_firewall_shield

    /**
     * API 24 is where DevicePolicyManager gained Always-On VPN control.
     */
    override val requiredSdkVersion = Build.VERSION_CODES.N

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean
    ) {
        if (enable) {
            // check throws IllegalStateException with this message when another package holds the
            // Always-On VPN. Nothing has been claimed yet, so a failure leaves no state behind.
            check(NetworkGuardCoordinator.foreignAlwaysOnVpnPackage(context, dpm, admin) == null) {
                "Another Always-On VPN is active"
            }
            // VpnService.prepare returns an Intent when the user still has to grant VPN consent;
            // null means consent is already given.
            if (VpnService.prepare(context) != null) {
                throw PolicyRefusedException(R.string.settings_error_vpn_permission_required, "VPN consent is missing")
            }
            // The claim comes after both checks, so it is only attempted once the slot is free and
            // consent exists.
            check(NetworkGuardCoordinator.claim(context, dpm, admin, NetworkGuardOwner.APP_FIREWALL)) {
                "Android rejected the Always-On VPN claim"
            }
            startService(context, "com.miratra.mdm.firewall.ACTION_START")
            return
        }

        // Disabling while another owner holds the slot is a no-op, so that owner's claim is left
        // untouched.
        if (!NetworkGuardCoordinator.isOwnedBy(context, dpm, admin, NetworkGuardOwner.APP_FIREWALL)) {
            return
        }
        check(NetworkGuardCoordinator.release(context, dpm, admin, NetworkGuardOwner.APP_FIREWALL)) {
            "Android rejected the Always-On VPN release"
        }
        // Another owner still needs the tunnel, so it is rebuilt without the firewall rather than
        // stopped.
        if (NetworkGuardCoordinator.hasOwner(context, dpm, admin)) {
            startService(context, "com.miratra.mdm.firewall.ACTION_REBUILD_INTERFACE")
        } else {
            // The stop action is sent with a plain startService rather than through the
            // startService helper.
            context.startService(
                Intent(context, BlockerVpnService::class.java).apply {
                    action = "com.miratra.mdm.firewall.ACTION_STOP"
                }
            )
        }
    }

    /**
     * Sends an action to BlockerVpnService as a foreground-service start; used for both the start
     * and rebuild actions.
     */
    private fun startService(context: Context, action: String) {
        ContextCompat.startForegroundService(
            context,
            Intent(context, BlockerVpnService::class.java).apply { this.action = action }
        )
    }

    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName
    ): Boolean = NetworkGuardCoordinator.isOwnedBy(context, dpm, admin, NetworkGuardOwner.APP_FIREWALL)
}
