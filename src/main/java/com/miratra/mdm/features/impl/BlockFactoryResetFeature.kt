/*
 * Adds or clears the no_factory_reset user restriction. Enabling converts any failure into a
 * PolicyRefusedException with its own string resource. Disabling lets failures propagate
 * unchanged. The active state is read through hasAdminRestriction.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Blocks factory reset from the settings, through the `no_factory_reset` user restriction. */
object BlockFactoryResetFeature : ProtectionFeature {

    override val id: String = "block_factory_reset"
    override val titleRes: Int = R.string.feature_factory_reset_title
    override val descriptionRes: Int = R.string.feature_factory_reset_description
    override val iconRes: Int = R.drawable.ic_factory_reset_blocked

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            // A refusal reaches the user as its own message.
            runCatching { dpm.addUserRestriction(admin, "no_factory_reset") }.onFailure {
                // runCatching catches every Throwable from addUserRestriction, not only
                // SecurityException. The original text is kept as the second argument beside the
                // string resource.
                throw PolicyRefusedException(R.string.settings_error_factory_reset_refused, it.message)
            }
        } else {
            // No wrapping here, so a failure on clear surfaces as the raw exception.
            dpm.clearUserRestriction(admin, "no_factory_reset")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_factory_reset")
    }
}
