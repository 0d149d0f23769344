/*
 * Maps the toggle straight onto the no_autofill user restriction and reads it back from the
 * admin's restriction bundle. Unlike the assist content feature, any exception from
 * DevicePolicyManager reaches the caller unchanged. No refusal is raised either.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/**
 * Disables the autofill service via the standard user restriction.
 * Available from Android 8.0+.
 */
object BlockAutofillFeature : ProtectionFeature {

    override val id: String = "block_autofill"
    override val titleRes: Int = R.string.feature_block_autofill_title
    override val descriptionRes: Int = R.string.feature_block_autofill_description
    override val iconRes: Int = R.drawable.ic_autofill_off
    override val requiredSdkVersion: Int = 26 // UserManager.DISALLOW_AUTOFILL

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // On API 25 and below, enabling is silently ignored. isPolicyActive then reports false, so
        // the UI shows the policy off.
        if (Build.VERSION.SDK_INT < 26) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_autofill")
        } else {
            dpm.clearUserRestriction(admin, "no_autofill")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 26) return false
        // A missing key reads as false.
        return dpm.getUserRestrictions(admin).getBoolean("no_autofill", false)
    }
}
