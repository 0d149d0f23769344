/*
 * Turns the cameras off or back on by passing the toggle straight to setCameraDisabled for this
 * admin. It reads the state back with getCameraDisabled for the same admin.
 */
package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.R
import com.miratra.mdm.features.api.ProtectionFeature

/** Turns the cameras off, through DevicePolicyManager.setCameraDisabled. */
object BlockCameraFeature : ProtectionFeature {

    override val id: String = "block_camera"
    override val titleRes: Int = R.string.feature_camera_title
    override val descriptionRes: Int = R.string.feature_camera_description
    override val iconRes: Int = R.drawable.ic_camera_off

    override fun applyPolicy(context: Context, dpm: DevicePolicyManager, admin: ComponentName, enable: Boolean) {
        // The toggle maps directly: enable true disables the camera, and false re-enables it.
        dpm.setCameraDisabled(admin, enable)
    }

    override fun isPolicyActive(context: Context, dpm: DevicePolicyManager, admin: ComponentName): Boolean =
        dpm.getCameraDisabled(admin)
}
