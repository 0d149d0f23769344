package com.miratra.mdm.provisioning

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.Intent
import android.os.Bundle
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.FileLogger

/**
 * Runs the provisioning bootstrap and reports whether this app is an active device owner.
 */
class PolicyComplianceActivity : Activity() {

    private companion object {
        const val TAG = "PolicyCompliance"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bootstrap runs first so the ownership check below sees its effects.
        val completed = DeviceOwnerProvisioningBootstrap.apply(this)
        val dpm = getSystemService(DevicePolicyManager::class.java)
        // Both device-owner status and an active admin are required. A missing DevicePolicyManager
        // counts as not compliant.
        val compliant = dpm?.isDeviceOwnerApp(packageName) == true &&
            dpm.isAdminActive(MiraTraDeviceAdminReceiver.getComponentName(this))

        FileLogger.log(
            tag = TAG,
            message = "Policy compliance: owner=$compliant bootstrapCompleted=$completed",
        )
        // The result depends only on ownership. Bootstrap completion is logged but does not change
        // it.
        setResult(if (compliant) RESULT_OK else RESULT_CANCELED, Intent())
        finish()
    }
}
