/*
 * Adds or clears one user restriction from the toggle and reports its state through the shared
 * hasAdminRestriction helper with the same key. No API-level check runs, so both calls always
 * reach the system.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Stops apps from being uninstalled, through the `no_uninstall_apps` user restriction. */
object BlockUninstallAppsFeature : ProtectionFeature {

    override val id: String = "block_uninstall_apps"
    override val titleRes: Int = R.string.feature_block_uninstall_apps_title
    override val descriptionRes: Int = R.string.feature_block_uninstall_apps_description
    override val iconRes: Int = R.drawable.ic_uninstall_off

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            // Throws SecurityException to the caller when the admin lacks owner rights; nothing
            // here catches it.
            dpm.addUserRestriction(admin, "no_uninstall_apps")
        } else {
            dpm.clearUserRestriction(admin, "no_uninstall_apps")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // The key must match the one applyPolicy writes, or an applied toggle reads as off.
        return hasAdminRestriction(context, dpm, admin, "no_uninstall_apps")
    }
}
