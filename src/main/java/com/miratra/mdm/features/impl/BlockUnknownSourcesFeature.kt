/*
 * Adds or clears one user restriction from the toggle and reports its state through the shared
 * hasAdminRestriction helper with the same key. Neither method checks the API level, so both
 * always reach DevicePolicyManager.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Blocks installing apps from unknown sources, through the `no_install_unknown_sources` user restriction. */
object BlockUnknownSourcesFeature : ProtectionFeature {

    override val id: String = "block_unknown_sources"
    override val titleRes: Int = R.string.feature_unknown_sources_title
    override val descriptionRes: Int = R.string.feature_unknown_sources_description
    override val iconRes: Int = R.drawable.ic_apk_install

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // addUserRestriction throws SecurityException when the admin is not a device or profile
        // owner; it reaches the caller uncaught.
        if (enable) {
            dpm.addUserRestriction(admin, "no_install_unknown_sources")
        } else {
            dpm.clearUserRestriction(admin, "no_install_unknown_sources")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // Must name the same key as applyPolicy so the reported state matches what was written.
        return hasAdminRestriction(context, dpm, admin, "no_install_unknown_sources")
    }
}
