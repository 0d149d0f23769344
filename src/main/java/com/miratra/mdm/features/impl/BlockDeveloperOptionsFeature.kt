/*
 * Adds or clears the no_debugging_features user restriction, which covers developer options and
 * USB debugging, with no SDK gate. The active state is read back through hasAdminRestriction for
 * the same key.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Blocks the developer options and USB debugging, through the `no_debugging_features` user restriction. */
object BlockDeveloperOptionsFeature : ProtectionFeature {

    override val id: String = "block_developer_options"
    override val titleRes: Int = R.string.feature_dev_options_title
    override val descriptionRes: Int = R.string.feature_dev_options_description
    override val iconRes: Int = R.drawable.ic_developer_mode

    /**
     * Both branches and the check below share one literal key. Renaming it in one place only would
     * make the toggle appear permanently off.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_debugging_features")
        } else {
            dpm.clearUserRestriction(admin, "no_debugging_features")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_debugging_features")
    }
}
