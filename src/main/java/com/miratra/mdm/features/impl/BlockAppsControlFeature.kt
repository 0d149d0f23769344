/*
 * Adds or clears the no_control_apps user restriction on API 28 and above. On older releases, both
 * applying and reading are skipped, and the feature reports inactive.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Stops apps from being force-stopped or having their data cleared, through the `no_control_apps` user restriction. */
object BlockAppsControlFeature : ProtectionFeature {

    override val id: String = "block_apps_control"
    override val titleRes: Int = R.string.feature_block_apps_control_title
    override val descriptionRes: Int = R.string.feature_block_apps_control_description
    override val iconRes: Int = R.drawable.ic_apps_control_off
    /**
     * The guards in applyPolicy and isPolicyActive repeat 28 by hand; keep them in step with this
     * value.
     */
    override val requiredSdkVersion: Int = 28

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Returning silently means enabling on an older device has no effect and throws nothing.
        if (Build.VERSION.SDK_INT < 28) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_control_apps")
        } else {
            dpm.clearUserRestriction(admin, "no_control_apps")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 28) return false
        // Reads only this admin's own restrictions, with false when the key is absent, rather than
        // using hasAdminRestriction.
        return dpm.getUserRestrictions(admin).getBoolean("no_control_apps", false)
    }
}
