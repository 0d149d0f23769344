/*
 * Adds or clears the no_physical_media user restriction to match the toggle, without an SDK gate.
 * It reads the same key back through hasAdminRestriction.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Stops external storage from being mounted, through the `no_physical_media` user restriction. */
object BlockMountPhysicalMediaFeature : ProtectionFeature {

    override val id: String = "block_mount_physical_media"
    override val titleRes: Int = R.string.feature_block_mount_physical_media_title
    override val descriptionRes: Int = R.string.feature_block_mount_physical_media_description
    override val iconRes: Int = R.drawable.ic_sd_card_off

    /**
     * The literal "no_physical_media" must be identical in both branches and in isPolicyActive, or
     * the toggle will read as off after enabling.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_physical_media")
        } else {
            dpm.clearUserRestriction(admin, "no_physical_media")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_physical_media")
    }
}
