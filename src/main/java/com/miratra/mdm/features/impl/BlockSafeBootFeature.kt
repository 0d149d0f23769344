/*
 * Adds or clears one user restriction from the toggle and reads its state through the shared
 * hasAdminRestriction helper with the same key. Both methods first check API 23: on older releases
 * applying sets nothing without error and the state reads as off.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Blocks booting into safe mode, through the `no_safe_boot` user restriction. */
object BlockSafeBootFeature : ProtectionFeature {

    override val id: String = "block_safe_boot"
    override val titleRes: Int = R.string.feature_safe_boot_title
    override val descriptionRes: Int = R.string.feature_safe_boot_description
    override val iconRes: Int = R.drawable.ic_safe_boot_blocked
    override val requiredSdkVersion: Int = 23

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Matches requiredSdkVersion; returns normally, so no refusal is raised on older releases.
        if (Build.VERSION.SDK_INT < 23) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_safe_boot")
        } else {
            dpm.clearUserRestriction(admin, "no_safe_boot")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 23) return false
        // Returns false before the helper runs, so an older release never reports the restriction
        // as set.
        return hasAdminRestriction(context, dpm, admin, "no_safe_boot")
    }
}
