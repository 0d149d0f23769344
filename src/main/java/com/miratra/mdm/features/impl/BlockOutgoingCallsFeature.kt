/*
 * Adds or clears the no_outgoing_calls user restriction for this admin, following the toggle. The
 * active state is read back through hasAdminRestriction. Nothing here depends on the SDK level.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Blocks outgoing calls, through the `no_outgoing_calls` user restriction. */
object BlockOutgoingCallsFeature : ProtectionFeature {

    override val id: String = "block_outgoing_calls"
    override val titleRes: Int = R.string.feature_outgoing_calls_title
    override val descriptionRes: Int = R.string.feature_outgoing_calls_description
    override val iconRes: Int = R.drawable.ic_call_end

    /**
     * Enable, disable and the check below share one literal key; keep all three the same.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_outgoing_calls")
        } else {
            dpm.clearUserRestriction(admin, "no_outgoing_calls")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_outgoing_calls")
    }
}
