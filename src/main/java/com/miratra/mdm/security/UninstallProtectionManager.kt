package com.miratra.mdm.security

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.AppLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Per-app uninstall protection via the device-owner uninstall block.
 *
 *  - Own-package protection (`packageName == context.packageName`) is
 *    disabled — MiraTra's own uninstall must never be blocked.
 *  - DPM errors are caught and reported as `false`, so they never propagate
 *    to the caller.
 */
@Singleton
class UninstallProtectionManager
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val dpm: DevicePolicyManager,
    ) {
        private companion object {
            const val TAG = "UninstallProtection"
        }

        // Resolved again on every access rather than cached.
        private val admin: ComponentName get() =
            MiraTraDeviceAdminReceiver.getComponentName(
                context,
            )

        fun isDeviceOwner(): Boolean = dpm.isDeviceOwnerApp(context.packageName)

        /**
         * True iff `packageName` currently has the system-level uninstall
         * block. Always false when this app is not device owner or the DPM
         * call fails. Read-only.
         */
        fun isProtected(packageName: String): Boolean {
            // A non-owner gets false without any DPM call being made.
            if (!isDeviceOwner()) return false
            return runCatching { dpm.isUninstallBlocked(admin, packageName) }
                .getOrDefault(false)
        }

        /**
         * Apply or remove the per-app uninstall block.
         * No-op returning `false` if `packageName == context.packageName`
         * or this app is not device owner.
         *
         * Returns whether the state read back from the DPM matches the
         * requested one. Returns `false` whenever the DPM call fails.
         */
        fun setProtected(packageName: String, protect: Boolean): Boolean {
            // Checked before owner status, so the own package is refused even when this app is
            // device owner.
            if (packageName == context.packageName) return false
            if (!isDeviceOwner()) return false
            // runCatching also covers the read-back and the log call, so any throw is logged and
            // yields false.
            return runCatching {
                dpm.setUninstallBlocked(admin, packageName, protect)
                // Read-back: confirm the OS actually applied the requested state.
                val observed = dpm.isUninstallBlocked(admin, packageName)
                // The return value comes from the read-back rather than the setter, so a state the
                // OS did not apply reports false.
                val verified = observed == protect
                AppLogger.i(
                    TAG,
                    "Uninstall protection for $packageName set to $protect (applied=$verified).",
                )
                verified
            }.onFailure { error ->
                AppLogger.e(TAG, "Failed to change uninstall protection for $packageName", error)
            }.getOrDefault(false)
        }
    }
