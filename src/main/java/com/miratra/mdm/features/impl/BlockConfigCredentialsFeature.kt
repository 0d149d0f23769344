/*
 * Sets or clears the no_config_credentials user restriction and reports whether it is on.
 * applyPolicy calls the platform first. Below Android 7.0 it then stores the requested value under
 * the feature id in the secure_guard_prefs file. isPolicyActive reads that same file and key on
 * those versions, so both methods must keep the name and key in step.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/**
 * Prevents the user from modifying credentials (passwords, keys) in the system credential storage.
 */
object BlockConfigCredentialsFeature : ProtectionFeature {

    override val id: String = "block_config_credentials"
    override val titleRes: Int = R.string.feature_block_config_credentials_title
    override val descriptionRes: Int = R.string.feature_block_config_credentials_description
    override val iconRes: Int = R.drawable.ic_credentials_off
    
    /**
     * No version gate here, so the platform call runs on every version. If it throws, the
     * preference write below is skipped.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_config_credentials")
        } else {
            dpm.clearUserRestriction(admin, "no_config_credentials")
        }

        // Before Android 7.0 the restriction can't be read back, so the value is saved in SharedPreferences for our UI
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // apply() writes asynchronously. The stored value is the requested state, not a
            // confirmation from the platform.
            context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(id, enable)
                .apply()
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        // From Android 7.0 on, the preference is ignored, even if an older value is still stored.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dpm.getUserRestrictions(admin).getBoolean("no_config_credentials", false)
        } else {
            // Defaults to false when nothing has been saved yet.
            context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE).getBoolean(id, false)
        }
    }
}
