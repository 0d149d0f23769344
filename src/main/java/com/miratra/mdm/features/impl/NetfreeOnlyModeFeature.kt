package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build

import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.services.NetfreeMonitorService

/**
 * NetFree-only mode: takes the Always-On VPN slot as NETFREE_GUARD owner with lockdown, so the
 * tunnel's BLOCK_EVERYTHING policy holds the device offline until NetfreeMonitorService sees a
 * NetFree-filtered network.
 */
object NetfreeOnlyModeFeature : ProtectionFeature {

    override val id = NetworkGuardCoordinator.NETFREE_GUARD_FEATURE_ID
    override val titleRes = R.string.feature_netfree_only_title
    override val descriptionRes = R.string.feature_netfree_only_description
    override val iconRes = R.drawable.ic_certificate

    override val requiredSdkVersion = Build.VERSION_CODES.N

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean
    ) {
        if (enable) {
            check(NetworkGuardCoordinator.foreignAlwaysOnVpnPackage(context, dpm, admin) == null) {
                "Another Always-On VPN is active"
            }
            check(
                NetworkGuardCoordinator.claim(context, dpm, admin, NetworkGuardOwner.NETFREE_GUARD, lockdown = true)
            ) { "Android rejected the Always-On VPN claim" }
            NetfreeMonitorService.start(context)
            return
        }

        NetfreeMonitorService.standDown(context)
        if (!NetworkGuardCoordinator.isOwnedBy(context, dpm, admin, NetworkGuardOwner.NETFREE_GUARD)) return
        check(NetworkGuardCoordinator.release(context, dpm, admin, NetworkGuardOwner.NETFREE_GUARD)) {
            "Android rejected the Always-On VPN release"
        }
    }

    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName
    ): Boolean = NetworkGuardCoordinator.isOwnedBy(context, dpm, admin, NetworkGuardOwner.NETFREE_GUARD)
}
