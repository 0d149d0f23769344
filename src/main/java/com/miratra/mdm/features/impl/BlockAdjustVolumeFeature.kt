/*
 * Adds or clears the no_adjust_volume user restriction for this admin to match the toggle. It
 * reads the same key back through hasAdminRestriction. Nothing here checks the SDK level.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Stops the volume from being changed, through the `no_adjust_volume` user restriction. */
object BlockAdjustVolumeFeature : ProtectionFeature {

    override val id: String = "block_adjust_volume"
    override val titleRes: Int = R.string.feature_block_adjust_volume_title
    override val descriptionRes: Int = R.string.feature_block_adjust_volume_description
    override val iconRes: Int = R.drawable.ic_volume_off

    /**
     * Both the set and the check use the literal key "no_adjust_volume"; if one is changed without
     * the other, the feature will never read back as on.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_adjust_volume")
        } else {
            dpm.clearUserRestriction(admin, "no_adjust_volume")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_adjust_volume")
    }
}
