package com.miratra.mdm.security

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Prevents the admin app from being uninstalled while it is device owner, and
 * withholds force stop and clear data of the app from the user.
 */
@Singleton
class SelfUninstallGuard
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
        private val dpm: DevicePolicyManager,
    ) {
        // These getters are re-evaluated on each access, so device-owner state and the component
        // are never cached.
        private val adminComponent: ComponentName
            get() = MiraTraDeviceAdminReceiver.getComponentName(context)

        private val isDeviceOwner: Boolean
            get() = dpm.isDeviceOwnerApp(context.packageName)

        /**
         * Enables the protection while the device is managed and reports
         * whether it is in place.
         */
        fun enforce(): Boolean {
            if (!isDeviceOwner) {
                FileLogger.log(TAG, "Not device owner; self-uninstall protection cannot be applied yet.")
                return false
            }

            return runCatching {
                // The block is set only when missing, which avoids a repeated call and log line.
                if (!dpm.isUninstallBlocked(adminComponent, context.packageName)) {
                    dpm.setUninstallBlocked(adminComponent, context.packageName, true)
                    FileLogger.log(TAG, "Self-uninstall protection applied.")
                }
                // The block state is read back rather than trusting the set call. The read result
                // is what gets reported.
                dpm.isUninstallBlocked(adminComponent, context.packageName)
                    .also { inPlace ->
                        if (!inPlace) {
                            FileLogger.log(
                                TAG,
                                "Self-uninstall protection did not take effect after being applied.",
                            )
                        }
                    }
            }.getOrElse { error ->
                FileLogger.log(
                    TAG,
                    "Failed to apply self-uninstall protection: ${error::class.java.simpleName}",
                )
                // Any failure reports false, but the force-stop protection below still runs.
                false
            }.also {
                // Runs whether or not the uninstall block succeeded.
                ensureUserControlProtection()
            }
        }

        /** Withholds force stop and clear data of this app from the user. */
        fun ensureUserControlProtection() {
            if (!isDeviceOwner) return
            protectFromUserControl(true)
        }

        /**
         * Lifts the protection again. Returns true when the removal is no
         * longer blocked.
         */
        fun release(): Boolean {
            // Without device owner this makes no change and reports true.
            if (!isDeviceOwner) return true
            return runCatching {
                // Failures in protectFromUserControl are caught inside it, so the uninstall block
                // is still lifted after it.
                protectFromUserControl(false)
                dpm.setUninstallBlocked(adminComponent, context.packageName, false)
                val released = !dpm.isUninstallBlocked(adminComponent, context.packageName)
                FileLogger.log(TAG, "Self-uninstall protection released=$released for an explicit removal flow.")
                released
            }.getOrElse { error ->
                FileLogger.log(
                    TAG,
                    "Failed to release self-uninstall protection: ${error::class.java.simpleName}",
                )
                false
            }
        }

        /**
         * Adds this package to, or removes it from, the packages the user may
         * not force-stop or clear the data of.
         */
        private fun protectFromUserControl(protect: Boolean) {
            // The user-control list API needs API 30. Below it, this does nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
            runCatching {
                val current = dpm.getUserControlDisabledPackages(adminComponent).toSet()
                val packageName = context.packageName
                // No call is made when the package is already in the wanted state. The return
                // leaves the whole method.
                if ((packageName in current) == protect) return
                // Only this package is added or removed, so other entries are kept. For example,
                // {a} becomes {a, self}.
                val updated = if (protect) current + packageName else current - packageName
                dpm.setUserControlDisabledPackages(adminComponent, updated.toList())
                FileLogger.log(
                    TAG,
                    "Force stop and clear data " + (if (protect) "withheld from" else "returned to") +
                        " the user.",
                )
            }.onFailure { error ->
                FileLogger.log(
                    TAG,
                    "Could not change the force-stop protection: " +
                        error::class.java.simpleName,
                )
            }
        }

        /** True when the protection is in place. */
        fun isEnforced(): Boolean {
            // Reports false without device owner, and also when reading the block state fails.
            if (!isDeviceOwner) return false
            return runCatching {
                dpm.isUninstallBlocked(adminComponent, context.packageName)
            }.getOrDefault(false)
        }

        private companion object {
            const val TAG = "SelfUninstallGuard"
        }
    }
