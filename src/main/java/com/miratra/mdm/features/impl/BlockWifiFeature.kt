/*
 * Adds or clears one user restriction from the toggle and reports its state through the shared
 * hasAdminRestriction helper with the same key. There is no API-level check in either method.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Locks the Wi-Fi settings, through the `no_config_wifi` user restriction. */
object BlockWifiFeature : ProtectionFeature {

    override val id: String = "block_wifi"
    override val titleRes: Int = R.string.feature_wifi_title
    override val descriptionRes: Int = R.string.feature_wifi_description
    override val iconRes: Int = R.drawable.ic_wifi_off

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Throws SecurityException to the caller when the admin lacks owner rights; nothing
        // catches it here.
        if (enable) {
            dpm.addUserRestriction(admin, "no_config_wifi")
        } else {
            dpm.clearUserRestriction(admin, "no_config_wifi")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // The key must match the one applyPolicy writes, or an applied toggle reads as off.
        return hasAdminRestriction(context, dpm, admin, "no_config_wifi")
    }
}
