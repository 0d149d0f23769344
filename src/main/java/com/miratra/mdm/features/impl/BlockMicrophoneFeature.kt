/*
 * Keeps the microphone muted by adding the no_unmute_microphone user restriction, and clears it
 * when disabled. The state is read back through hasAdminRestriction. No SDK check is made.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.features.api.hasAdminRestriction

/** Keeps the microphone muted, through the `no_unmute_microphone` user restriction. */
object BlockMicrophoneFeature : ProtectionFeature {

    override val id: String = "block_microphone"
    override val titleRes: Int = R.string.feature_microphone_title
    override val descriptionRes: Int = R.string.feature_microphone_description
    override val iconRes: Int = R.drawable.ic_mic_off

    /**
     * Enable and disable name the same literal as isPolicyActive; the three must match for the
     * toggle to read back correctly.
     */
    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        if (enable) {
            dpm.addUserRestriction(admin, "no_unmute_microphone")
        } else {
            dpm.clearUserRestriction(admin, "no_unmute_microphone")
        }
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean {
        return hasAdminRestriction(context, dpm, admin, "no_unmute_microphone")
    }
}
