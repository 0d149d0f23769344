/*
 * Sets or clears the no_config_location user restriction for this admin, but only on API 28 and
 * above. Older releases get a silent no-op, and the feature always reports inactive there.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Locks the location settings, through the `no_config_location` user restriction. */
object BlockConfigLocationFeature : ProtectionFeature {

    override val id: String = "block_config_location"
    override val titleRes: Int = R.string.feature_block_config_location_title
    override val descriptionRes: Int = R.string.feature_block_config_location_description
    override val iconRes: Int = R.drawable.ic_location_config_off
    /**
     * The guards below hard-code the same 28; all three must agree.
     */
    override val requiredSdkVersion: Int = 28

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // An enable request below 28 returns without error, so the caller sees no failure even
        // though nothing changed.
        if (Build.VERSION.SDK_INT < 28) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_config_location")
        } else {
            dpm.clearUserRestriction(admin, "no_config_location")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 28) return false
        // Only this admin's restrictions are consulted; a missing key means inactive.
        return dpm.getUserRestrictions(admin).getBoolean("no_config_location", false)
    }
}
