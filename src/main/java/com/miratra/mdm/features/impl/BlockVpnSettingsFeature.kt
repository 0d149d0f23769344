/*
 * Adds or clears one user restriction from the toggle and reports its state through the shared
 * hasAdminRestriction helper with the same key. Neither method checks the API level.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Locks the VPN settings, through the `no_config_vpn` user restriction. */
object BlockVpnSettingsFeature : ProtectionFeature {

    override val id: String = "block_vpn_settings"
    override val titleRes: Int = R.string.feature_block_vpn_settings_title
    override val descriptionRes: Int = R.string.feature_block_vpn_settings_description
    override val iconRes: Int = R.drawable.ic_vpn_lock

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // addUserRestriction throws SecurityException when the admin lacks owner rights; it
        // reaches the caller uncaught.
        if (enable) {
            dpm.addUserRestriction(admin, "no_config_vpn")
        } else {
            dpm.clearUserRestriction(admin, "no_config_vpn")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // Must use the same key as applyPolicy so the state matches what was written.
        return hasAdminRestriction(context, dpm, admin, "no_config_vpn")
    }
}
