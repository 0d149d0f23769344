/*
 * Passes the toggle to setStatusBarDisabled and turns a false result into PolicyRefusedException.
 * isPolicyActive always returns false, so the state is never adopted from the device.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature

/** Turns the status bar off, through DevicePolicyManager.setStatusBarDisabled. */
object DisableStatusBarFeature : ProtectionFeature {

    override val id: String = "disable_status_bar"
    override val titleRes: Int = R.string.feature_disable_status_bar_title
    override val descriptionRes: Int = R.string.feature_disable_status_bar_description
    override val iconRes: Int = R.drawable.ic_status_bar_off
    override val requiredSdkVersion: Int = 23

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // A false return counts as refusal for both ON and OFF. With enable false the message
        // reads "setStatusBarDisabled(false) was refused".
        if (!dpm.setStatusBarDisabled(admin, enable)) {
            throw PolicyRefusedException(R.string.settings_error_policy_not_applied, "setStatusBarDisabled($enable) was refused")
        }
    }

    /** DevicePolicyManager has no getter for this policy, so there is nothing on the device to adopt. */
    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean = false
}
