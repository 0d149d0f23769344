/*
 * Adds or clears one user restriction from the toggle, and reports state through the shared
 * hasAdminRestriction helper given the same key. Neither method checks the API level, so both
 * always reach DevicePolicyManager.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Stops the work profile from being removed, through the `no_remove_managed_profile` user restriction. */
object BlockRemoveManagedProfileFeature : ProtectionFeature {

    override val id: String = "block_remove_managed_profile"
    override val titleRes: Int = R.string.feature_block_remove_managed_profile_title
    override val descriptionRes: Int = R.string.feature_block_remove_managed_profile_description
    override val iconRes: Int = R.drawable.ic_remove_work_profile_off

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            // addUserRestriction throws SecurityException when the admin is not a device or
            // profile owner; nothing here catches it, so it reaches the caller.
            dpm.addUserRestriction(admin, "no_remove_managed_profile")
        } else {
            dpm.clearUserRestriction(admin, "no_remove_managed_profile")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // The key must stay identical to the one written in applyPolicy, or an applied toggle
        // would read as off.
        return hasAdminRestriction(context, dpm, admin, "no_remove_managed_profile")
    }
}
