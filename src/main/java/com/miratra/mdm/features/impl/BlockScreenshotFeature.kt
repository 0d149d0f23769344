/*
 * The toggle goes straight into one DevicePolicyManager setter, and the state comes straight from
 * its getter, with no API-level check and no refusal handling.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Blocks screenshots and screen recording, through DevicePolicyManager.setScreenCaptureDisabled. */
object BlockScreenshotFeature : ProtectionFeature {

    override val id: String = "block_screenshot"
    override val titleRes: Int = R.string.feature_screenshot_title
    override val descriptionRes: Int = R.string.feature_screenshot_description
    override val iconRes: Int = R.drawable.ic_screenshot_disabled

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // Passing enable through means OFF actively re-allows capture for this admin.
        dpm.setScreenCaptureDisabled(admin, enable)
    }

    /**
     * With a non-null admin, the getter reports only this admin's setting.
     */
    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean =
        dpm.getScreenCaptureDisabled(admin)
}
