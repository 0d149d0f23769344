/*
 * Adds or clears the no_share_location user restriction to follow the toggle, with no SDK gate.
 * Its active state comes from hasAdminRestriction for the same key.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Stops the location from being shared, through the `no_share_location` user restriction. */
object BlockLocationSharingFeature : ProtectionFeature {

    override val id: String = "block_location_sharing"
    override val titleRes: Int = R.string.feature_location_title
    override val descriptionRes: Int = R.string.feature_location_description
    override val iconRes: Int = R.drawable.ic_location_off

    /**
     * The key appears three times as a literal here and below; changing one without the others
     * would leave the toggle reading as off.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_share_location")
        } else {
            dpm.clearUserRestriction(admin, "no_share_location")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_share_location")
    }
}
