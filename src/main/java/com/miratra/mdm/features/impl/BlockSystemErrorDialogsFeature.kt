/*
 * Adds or clears one user restriction from the toggle and reads it back from this admin's
 * restriction Bundle. Both methods check API 28 first; on older releases applying sets nothing yet
 * returns normally, and the state always reads as off.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Hides system error dialogs, through the `no_system_error_dialogs` user restriction. */
object BlockSystemErrorDialogsFeature : ProtectionFeature {

    override val id: String = "block_system_error_dialogs"
    override val titleRes: Int = R.string.feature_block_system_error_dialogs_title
    override val descriptionRes: Int = R.string.feature_block_system_error_dialogs_description
    override val iconRes: Int = R.drawable.ic_system_error_off
    override val requiredSdkVersion: Int = 28

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Repeats requiredSdkVersion; the early return raises no error, so the caller sees
        // success.
        if (Build.VERSION.SDK_INT < 28) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_system_error_dialogs")
        } else {
            dpm.clearUserRestriction(admin, "no_system_error_dialogs")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 28) return false
        // An absent key defaults to false, so a restriction never added reports inactive.
        return dpm.getUserRestrictions(admin).getBoolean("no_system_error_dialogs", false)
    }
}
