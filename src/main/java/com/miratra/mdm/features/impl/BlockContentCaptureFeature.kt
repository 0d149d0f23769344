/*
 * Adds or clears the no_content_capture user restriction, on API 29 and above. Unlike most of the
 * restriction features, its threshold is 29. Below 29, neither method touches DevicePolicyManager,
 * and the feature reports false.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Stops the system from capturing screen content, through the `no_content_capture` user restriction. */
object BlockContentCaptureFeature : ProtectionFeature {

    override val id: String = "block_content_capture"
    override val titleRes: Int = R.string.feature_block_content_capture_title
    override val descriptionRes: Int = R.string.feature_block_content_capture_description
    override val iconRes: Int = R.drawable.ic_content_capture_off
    /**
     * Repeated as the literal 29 in both guards; update them together.
     */
    override val requiredSdkVersion: Int = 29

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // On API 28 and below, enabling silently does nothing.
        if (Build.VERSION.SDK_INT < 29) return
        if (enable) {
            dpm.addUserRestriction(admin, "no_content_capture")
        } else {
            dpm.clearUserRestriction(admin, "no_content_capture")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        if (Build.VERSION.SDK_INT < 29) return false
        // Reads this admin's restriction bundle, where an absent key yields false.
        return dpm.getUserRestrictions(admin).getBoolean("no_content_capture", false)
    }
}
