package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature

/**
 * Turns the keyguard off, through DevicePolicyManager.setKeyguardDisabled. The system refuses
 * while a secure lock (PIN, pattern, password) is set.
 */
object DisableKeyguardFeature : ProtectionFeature {

    override val id: String = "disable_keyguard"
    override val titleRes: Int = R.string.feature_disable_keyguard_title
    override val descriptionRes: Int = R.string.feature_disable_keyguard_description
    override val iconRes: Int = R.drawable.ic_lock_open
    override val requiredSdkVersion: Int = 23

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (!dpm.setKeyguardDisabled(admin, enable) && enable) {
            throw PolicyRefusedException(R.string.settings_error_keyguard_secure_lock_set, "A secure lock screen is set")
        }
    }

    /** DevicePolicyManager has no getter for this policy, so there is nothing on the device to adopt. */
    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean = false
}
