/*
 * Adds or clears one user restriction from the toggle and reads it back from this admin's
 * restriction Bundle. Both methods check API 24 first: below it applying is a silent no-op and the
 * state always reads as off.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Stops the user icon from being changed, through the `no_set_user_icon` user restriction. */
object BlockSetUserIconFeature : ProtectionFeature {

    override val id: String = "block_set_user_icon"
    override val titleRes: Int = R.string.feature_block_set_user_icon_title
    override val descriptionRes: Int = R.string.feature_block_set_user_icon_description
    override val iconRes: Int = R.drawable.ic_set_user_icon_off
    override val requiredSdkVersion: Int = 24

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Repeats requiredSdkVersion; on older releases nothing is written and no error is raised.
        if (Build.VERSION.SDK_INT < 24) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_set_user_icon")
        } else {
            dpm.clearUserRestriction(admin, "no_set_user_icon")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 24) return false
        // Reads this admin's Bundle; an absent key defaults to false, so an unset restriction
        // reports inactive.
        return dpm.getUserRestrictions(admin).getBoolean("no_set_user_icon", false)
    }
}
