/*
 * Adds or clears the no_config_mobile_networks user restriction. The feature is named for mobile
 * data, but the code locks only the mobile network settings. It checks the same key through
 * hasAdminRestriction and has no SDK gate.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Locks the mobile network settings, through the `no_config_mobile_networks` user restriction. */
object BlockMobileDataFeature : ProtectionFeature {

    override val id: String = "block_mobile_data"
    override val titleRes: Int = R.string.feature_mobile_data_title
    override val descriptionRes: Int = R.string.feature_mobile_data_description
    override val iconRes: Int = R.drawable.ic_mobile_data_off

    /**
     * All three uses of "no_config_mobile_networks" must stay the same string, or enabling will
     * not show as active.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_config_mobile_networks")
        } else {
            dpm.clearUserRestriction(admin, "no_config_mobile_networks")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_config_mobile_networks")
    }
}
