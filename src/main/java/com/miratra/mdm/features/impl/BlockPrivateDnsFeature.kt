/*
 * Turns the toggle into adding or clearing one user restriction, and reports state from the
 * restrictions this admin has set. Both methods need API 29: below it, applying is a no-op that
 * returns normally and the state always reads as off.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Locks the Private DNS setting, through the `no_config_private_dns` user restriction. */
object BlockPrivateDnsFeature : ProtectionFeature {

    override val id: String = "block_private_dns"
    override val titleRes: Int = R.string.feature_block_private_dns_title
    override val descriptionRes: Int = R.string.feature_block_private_dns_description
    override val iconRes: Int = R.drawable.ic_private_dns_off
    override val requiredSdkVersion: Int = 29

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Same level as requiredSdkVersion; older releases return without touching the restriction
        // or raising an error.
        if (Build.VERSION.SDK_INT < 29) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_config_private_dns")
        } else {
            dpm.clearUserRestriction(admin, "no_config_private_dns")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 29) return false
        // getBoolean with a false default makes an absent key read as inactive.
        return dpm.getUserRestrictions(admin).getBoolean("no_config_private_dns", false)
    }
}
