/*
 * Adds or clears one user restriction from the toggle and reports its state through the shared
 * hasAdminRestriction helper with the same key. No API-level check runs in either method.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Blocks sending and receiving SMS, through the `no_sms` user restriction. */
object BlockSmsFeature : ProtectionFeature {

    override val id: String = "block_sms"
    override val titleRes: Int = R.string.feature_sms_disabled_title
    override val descriptionRes: Int = R.string.feature_sms_disabled_description
    override val iconRes: Int = R.drawable.ic_sms_disabled

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            // Throws SecurityException to the caller when the admin lacks owner rights; nothing
            // catches it here.
            dpm.addUserRestriction(admin, "no_sms")
        } else {
            dpm.clearUserRestriction(admin, "no_sms")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // The key must match the one applyPolicy writes, or an applied toggle reads as off.
        return hasAdminRestriction(context, dpm, admin, "no_sms")
    }
}
