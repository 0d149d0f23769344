/*
 * Adds or clears one user restriction from the toggle and reports its state through the shared
 * hasAdminRestriction helper with the same key. Neither method checks the API level.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Blocks file transfer over USB, through the `no_usb_file_transfer` user restriction. */
object BlockUsbFileTransferFeature : ProtectionFeature {

    override val id: String = "block_usb_file_transfer"
    override val titleRes: Int = R.string.feature_usb_transfer_title
    override val descriptionRes: Int = R.string.feature_usb_transfer_description
    override val iconRes: Int = R.drawable.ic_usb_off

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Throws SecurityException to the caller when the admin lacks owner rights, since no catch
        // surrounds it.
        if (enable) {
            dpm.addUserRestriction(admin, "no_usb_file_transfer")
        } else {
            dpm.clearUserRestriction(admin, "no_usb_file_transfer")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // The key must stay identical to the one written in applyPolicy, or an applied toggle
        // reads as off.
        return hasAdminRestriction(context, dpm, admin, "no_usb_file_transfer")
    }
}
