/*
 * Adds or clears the no_bluetooth user restriction for this admin, on API 26 and above. Below API
 * 26, applyPolicy is a no-op and isPolicyActive returns false.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Turns Bluetooth off, through the `no_bluetooth` user restriction. */
object BlockBluetoothFeature : ProtectionFeature {

    override val id: String = "block_bluetooth"
    override val titleRes: Int = R.string.feature_bluetooth_title
    override val descriptionRes: Int = R.string.feature_bluetooth_description
    override val iconRes: Int = R.drawable.ic_bluetooth_disabled
    /**
     * Matches the literal 26 in both guards below; change all three together.
     */
    override val requiredSdkVersion: Int = 26

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Skipping quietly means a toggle on a pre-26 device throws nothing yet never turns
        // active.
        if (Build.VERSION.SDK_INT < 26) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_bluetooth")
        } else {
            dpm.clearUserRestriction(admin, "no_bluetooth")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 26) return false
        // A missing key in this admin's restriction bundle counts as inactive.
        return dpm.getUserRestrictions(admin).getBoolean("no_bluetooth", false)
    }
}
