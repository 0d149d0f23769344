/*
 * Adds or clears the no_install_apps user restriction for this admin to match the toggle. It reads
 * the same key back through hasAdminRestriction. No SDK level is checked.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Stops apps from being installed, through the `no_install_apps` user restriction. */
object BlockInstallAppsFeature : ProtectionFeature {

    override val id: String = "block_install_apps"
    override val titleRes: Int = R.string.feature_install_apps_disabled_title
    override val descriptionRes: Int = R.string.feature_install_apps_disabled_description
    override val iconRes: Int = R.drawable.ic_install_mobile_disabled

    /**
     * Enable and disable use the same literal key as the check below; the three must stay
     * identical.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_install_apps")
        } else {
            dpm.clearUserRestriction(admin, "no_install_apps")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_install_apps")
    }
}
