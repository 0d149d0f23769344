/*
 * Finishes setup once the app already holds device-owner status: after confirming that status, it
 * enables the boot receiver and runs the secondary-user guard. It then returns whatever the
 * self-uninstall guard reports as complete.
 */
package com.miratra.mdm.provisioning

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager

import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.boot.BootCompletedReceiver
import com.miratra.mdm.security.SecondaryUserGuard
import com.miratra.mdm.security.SelfUninstallGuard
import com.miratra.mdm.utils.FileLogger

/**
 * Runs after the Android platform has already committed to device-owner mode.
 */
object DeviceOwnerProvisioningBootstrap {

    private const val TAG = "DeviceOwnerProvisioning"

    fun apply(context: Context): Boolean {
        val appContext = context.applicationContext
        val dpm = appContext.getSystemService(DevicePolicyManager::class.java)
        val component = MiraTraDeviceAdminReceiver.getComponentName(appContext)
        // Both the owner check and the admin check must hold; otherwise nothing is changed and
        // false is returned.
        if (!dpm.isDeviceOwnerApp(appContext.packageName) || !dpm.isAdminActive(component)) {
            FileLogger.log(TAG, "Provisioning bootstrap skipped because device-owner state is not active.")
            return false
        }

        return runCatching {
            enableBootReceiver(appContext)
            // The nested runCatching discards any exception from this guard, so the uninstall
            // guard still runs.
            runCatching { SecondaryUserGuard.enforce(appContext) }
            val complete = SelfUninstallGuard(appContext, dpm).enforce()
            FileLogger.log(TAG, "Provisioning bootstrap completed=$complete.")
            complete
        }.onFailure {
            FileLogger.log(TAG, "Provisioning bootstrap failed: ${it.javaClass.simpleName}")
        }.getOrDefault(false)
    }

    private fun enableBootReceiver(context: Context) {
        val component = ComponentName(context, BootCompletedReceiver::class.java)
        // DONT_KILL_APP keeps the app's process alive while the receiver is being enabled.
        context.packageManager.setComponentEnabledSetting(
            component,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP,
        )
    }
}
