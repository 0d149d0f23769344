/*
 * Sets or clears the no_bluetooth_sharing user restriction, on API 26 and above. Reading and
 * writing are both skipped on older releases, where the feature always reports inactive.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Stops files from being shared over Bluetooth, through the `no_bluetooth_sharing` user restriction. */
object BlockBluetoothSharingFeature : ProtectionFeature {

    override val id: String = "block_bluetooth_sharing"
    override val titleRes: Int = R.string.feature_bluetooth_sharing_title
    override val descriptionRes: Int = R.string.feature_bluetooth_sharing_description
    override val iconRes: Int = R.drawable.ic_bluetooth_sharing_off
    /**
     * The two SDK guards repeat this 26 as a literal and must change with it.
     */
    override val requiredSdkVersion: Int = 26

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Below 26, an enable request returns without error and without effect.
        if (Build.VERSION.SDK_INT < 26) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_bluetooth_sharing")
        } else {
            dpm.clearUserRestriction(admin, "no_bluetooth_sharing")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 26) return false
        // Looks only at restrictions set by this admin; an absent key gives false rather than an
        // error.
        return dpm.getUserRestrictions(admin).getBoolean("no_bluetooth_sharing", false)
    }
}
