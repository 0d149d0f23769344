/*
 * Runs a suspend block with DISALLOW_UNINSTALL_APPS added, but only when the Block Uninstall
 * policy is not already active. It records an open window in shared preferences so that
 * releaseLeaked can clear the restriction after a process dies mid-block. close clears both the
 * restriction and the flag, but it leaves the restriction when the preference keyed by
 * BlockUninstallAppsFeature.id is true, and it keeps the flag set when clearing fails.
 */
package com.miratra.mdm.utils

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.os.UserManager
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.features.impl.BlockUninstallAppsFeature

/**
 * Opens a short-lived `no_uninstall_apps` window only when the dedicated
 * Block Uninstall policy is not active.
 */
object TemporaryUninstallRestriction {
    private const val TAG = "TempUninstallWindow"
    private const val PREFS_NAME = "secure_guard_prefs"
    private const val KEY_WINDOW_OPEN = "temp_uninstall_restriction_window_open"

    suspend fun <T> withRestriction(
        context: Context,
        dpm: DevicePolicyManager,
        block: suspend () -> T
    ): T {
        val componentName = MiraTraDeviceAdminReceiver.getComponentName(context)
        val blockUninstallActive =
            BlockUninstallAppsFeature.isPolicyActive(context, dpm, componentName)
        if (blockUninstallActive) return block()
        // The flag is committed before the restriction is added, so a process killed between these
        // steps still leaves a record for releaseLeaked.
        markOpen(context, open = true)
        dpm.addUserRestriction(componentName, UserManager.DISALLOW_UNINSTALL_APPS)
        return try {
            block()
        } finally {
            close(context, dpm)
        }
    }

    fun isOpen(context: Context): Boolean = prefs(context).getBoolean(KEY_WINDOW_OPEN, false)

    /** Closes a window left behind when its process was force-stopped. */
    fun releaseLeaked(context: Context) {
        if (!isOpen(context)) return
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as? DevicePolicyManager
        // Any exception from the owner check counts as not being device owner, so the flag stays
        // set for a later call.
        if (dpm != null && runCatching { dpm.isDeviceOwnerApp(context.packageName) }.getOrDefault(false)) {
            FileLogger.log(TAG, "An update window was left open by a stopped process. Closing it.")
            close(context, dpm)
        } else {
            FileLogger.log(TAG, "An update window was left open, but device owner is missing. Kept for retry.")
        }
    }

    private fun close(context: Context, dpm: DevicePolicyManager) {
        // When that preference is true, the restriction belongs to the Block Uninstall policy and
        // stays in place, while the window flag is still cleared below.
        if (!prefs(context).getBoolean(BlockUninstallAppsFeature.id, false)) {
            val adminComponent = MiraTraDeviceAdminReceiver.getComponentName(context)
            val cleared = runCatching {
                dpm.clearUserRestriction(adminComponent, UserManager.DISALLOW_UNINSTALL_APPS)
            }.isSuccess
            if (!cleared) {
                FileLogger.log(TAG, "Could not clear the update window restriction. Kept for retry.")
                return
            }
        }
        markOpen(context, open = false)
    }

    private fun markOpen(context: Context, open: Boolean) {
        // commit writes synchronously, so the flag is on disk before withRestriction adds the
        // restriction.
        prefs(context).edit().putBoolean(KEY_WINDOW_OPEN, open).commit()
    }

    private fun prefs(context: Context) =
        (context.applicationContext ?: context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
