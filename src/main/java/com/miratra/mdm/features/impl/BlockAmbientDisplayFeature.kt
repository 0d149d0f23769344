/*
 * Sets or clears the no_ambient_display user restriction, and only on API 28 and above. Below API
 * 28, applyPolicy does nothing and isPolicyActive always answers false, so the feature never reads
 * as on there.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Turns off the ambient (always-on) display, through the `no_ambient_display` user restriction. */
object BlockAmbientDisplayFeature : ProtectionFeature {

    override val id: String = "block_ambient_display"
    override val titleRes: Int = R.string.feature_block_ambient_display_title
    override val descriptionRes: Int = R.string.feature_block_ambient_display_description
    override val iconRes: Int = R.drawable.ic_ambient_display_off
    /**
     * Must stay equal to the SDK_INT guards below, which repeat 28 as a literal.
     */
    override val requiredSdkVersion: Int = 28

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (Build.VERSION.SDK_INT < 28) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_ambient_display")
        } else {
            dpm.clearUserRestriction(admin, "no_ambient_display")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 28) return false
        // getUserRestrictions(admin) lists only the restrictions this admin has set. A missing key
        // counts as false.
        return dpm.getUserRestrictions(admin).getBoolean("no_ambient_display", false)
    }
}
