/*
 * Adds or clears the no_config_cell_broadcasts user restriction with no SDK check. The active
 * state comes from hasAdminRestriction for the same key.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Locks the emergency alert settings, through the `no_config_cell_broadcasts` user restriction. */
object BlockConfigCellBroadcastsFeature : ProtectionFeature {

    override val id: String = "block_config_cell_broadcasts"
    override val titleRes: Int = R.string.feature_block_config_cell_broadcasts_title
    override val descriptionRes: Int = R.string.feature_block_config_cell_broadcasts_description
    override val iconRes: Int = R.drawable.ic_cell_broadcast_off

    /**
     * Both branches name the same literal key as isPolicyActive below; a mismatch would leave the
     * toggle reading as off after it is enabled.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_config_cell_broadcasts")
        } else {
            dpm.clearUserRestriction(admin, "no_config_cell_broadcasts")
        }
    }

    /**
     * Whether the restriction counts as active is decided inside hasAdminRestriction, not by this
     * object.
     */
    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_config_cell_broadcasts")
    }
}
