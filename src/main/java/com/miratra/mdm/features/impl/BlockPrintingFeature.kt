/*
 * Maps the toggle onto adding or clearing a single user restriction, and reads the state back from
 * the restrictions this admin has set. Below API 28 both methods return at once, so applying sets
 * nothing and the state always reads as off.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Blocks printing, through the `no_printing` user restriction. */
object BlockPrintingFeature : ProtectionFeature {

    override val id: String = "block_printing"
    override val titleRes: Int = R.string.feature_block_printing_title
    override val descriptionRes: Int = R.string.feature_block_printing_description
    override val iconRes: Int = R.drawable.ic_print_off
    override val requiredSdkVersion: Int = 28

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // This guard repeats requiredSdkVersion; on older releases the call returns normally with
        // nothing set.
        if (Build.VERSION.SDK_INT < 28) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_printing")
        } else {
            dpm.clearUserRestriction(admin, "no_printing")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 28) return false
        // A key missing from the returned Bundle defaults to false, so a restriction never set
        // reads as inactive.
        return dpm.getUserRestrictions(admin).getBoolean("no_printing", false)
    }
}
