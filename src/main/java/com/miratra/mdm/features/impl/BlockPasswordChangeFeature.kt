/*
 * Sets or clears the no_config_lock_screen user restriction for this admin, and only on API 28 and
 * above. Below API 28, applyPolicy silently does nothing and isPolicyActive always answers false.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Locks the screen lock settings, through the `no_config_lock_screen` user restriction. */
object BlockPasswordChangeFeature : ProtectionFeature {

    override val id: String = "block_password_change"
    override val titleRes: Int = R.string.feature_block_password_change_title
    override val descriptionRes: Int = R.string.feature_block_password_change_description
    override val iconRes: Int = R.drawable.ic_password_off
    /**
     * Both SDK guards repeat 28 as a literal and must change together with this value.
     */
    override val requiredSdkVersion: Int = 28

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // An enable request on an older device neither throws nor takes effect, so callers see
        // success with nothing changed.
        if (Build.VERSION.SDK_INT < 28) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_config_lock_screen")
        } else {
            dpm.clearUserRestriction(admin, "no_config_lock_screen")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 28) return false
        // Consults only the restrictions this admin set; a missing key is taken as false.
        return dpm.getUserRestrictions(admin).getBoolean("no_config_lock_screen", false)
    }
}
