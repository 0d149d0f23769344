package com.miratra.mdm.kiosk.manager

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.kiosk.guard.KioskGuardState
import com.miratra.mdm.kiosk.ui.KioskActivity
import com.miratra.mdm.policy.PersistentPreferredActivityCoordinator
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Puts the device into the kiosk and takes it out again.
 *
 * Kiosk mode means: the kiosk launcher component is enabled, the lock task allowlist holds this
 * app, the kiosk apps and the system screens behind the enabled action buttons, the lock task
 * features follow the kiosk settings, the kiosk is bound as Home while the monitor switch is on,
 * and the Assistant is held closed through [KioskAssistantBlocker].
 *
 * Every device policy call needs device owner; without it they are skipped and logged, and only
 * the stored flags and the component state change.
 */
@Singleton
class KioskLockManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
    private val settingsRepository: SettingsRepository,
    private val assistantBlocker: KioskAssistantBlocker,
) {

    private val admin: ComponentName
        get() = MiraTraDeviceAdminReceiver.getComponentName(context)

    private val kioskComponent: ComponentName
        get() = ComponentName(context, KioskActivity::class.java)

    /** True when this app is the device owner. */
    fun isDeviceOwner(): Boolean = runCatching {
        dpm.isDeviceOwnerApp(context.packageName)
    }.getOrDefault(false)

    /**
     * True when the default HOME intent resolves to the kiosk activity, read from the system, not
     * from the stored home choice. KioskActivity is the app's only Home activity, so this is
     * KioskGuardState's check that the app is the Home app.
     */
    fun isKioskDefaultLauncher(): Boolean = KioskGuardState.isSwitchTheHomeApp(context)

    /**
     * Stores the kiosk flag and applies or lifts the kiosk: component state, lock task
     * allowlist and features, the Home binding and the Assistant block.
     */
    suspend fun applyKioskMode(enabled: Boolean) {
        settingsRepository.setKioskModeEnabled(enabled)
        FileLogger.log(TAG, "Kiosk mode ${if (enabled) "enabled" else "disabled"}.")

        if (enabled) {
            // The component comes first, so the Home binding below targets an enabled activity.
            reconcileKioskComponentState(true)
            setLockTaskPackages()
            enableKioskModeFeatures()
            // The kiosk is bound as Home only while the monitor switch is on.
            setKioskAsDefaultLauncher(settingsRepository.isKioskAppMonitorEnabled())
            assistantBlocker.apply()
        } else {
            setKioskAsDefaultLauncher(false)
            // An empty allowlist ends a running lock task, since this app leaves the list.
            clearLockTaskPackages()
            releaseAssistantBlock()
            reconcileKioskComponentState(false)
        }
    }

    /**
     * Sets the lock task allowlist: this app, the kiosk apps, the packages behind the enabled
     * action buttons and, when allowed in the kiosk, the Settings app.
     */
    suspend fun setLockTaskPackages() {
        if (!isDeviceOwner()) {
            FileLogger.log(TAG, "Not device owner; lock task packages were left untouched.")
            return
        }
        val packages = linkedSetOf(context.packageName)
        packages += settingsRepository.getKioskAppPackages()
        settingsRepository.getKioskActionButtons().forEach { actionId ->
            ACTION_BUTTON_INTENTS[actionId]?.let { intent -> resolvePackage(intent())?.let(packages::add) }
        }
        if (settingsRepository.isKioskSettingsInLockTaskEnabled()) {
            resolvePackage(Intent(Settings.ACTION_SETTINGS))?.let(packages::add)
        }
        dpm.setLockTaskPackages(admin, packages.toTypedArray())
        FileLogger.log(TAG, "Lock task packages set: ${packages.joinToString()}")
    }

    /**
     * Sets the lock task features: status bar info, the Home button and the lock screen always,
     * the power menu only when shutdown is allowed in the kiosk.
     */
    suspend fun enableKioskModeFeatures() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        if (!isDeviceOwner()) {
            FileLogger.log(TAG, "Not device owner; lock task features were left untouched.")
            return
        }
        var features = DevicePolicyManager.LOCK_TASK_FEATURE_SYSTEM_INFO or
            DevicePolicyManager.LOCK_TASK_FEATURE_HOME or
            DevicePolicyManager.LOCK_TASK_FEATURE_KEYGUARD
        val shutdownAllowed = settingsRepository.isKioskShutdownAllowed()
        if (shutdownAllowed) {
            features = features or DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS
        }
        dpm.setLockTaskFeatures(admin, features)
        FileLogger.log(TAG, "Lock task features set (shutdown allowed=$shutdownAllowed).")
    }

    /**
     * Binds the kiosk as the persistent Home activity, or drops the Home binding.
     */
    fun setKioskAsDefaultLauncher(enabled: Boolean) {
        if (enabled) {
            PersistentPreferredActivityCoordinator.setKioskHome(context, dpm, admin, absorbAllViews = false)
        } else {
            PersistentPreferredActivityCoordinator.clearHome(context, dpm, admin)
        }
    }

    /**
     * Whether the kiosk activity is enabled, falling back to the manifest value when its state
     * was never changed.
     */
    fun isKioskComponentEnabled(): Boolean = runCatching {
        val pm = context.packageManager
        when (pm.getComponentEnabledSetting(kioskComponent)) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ->
                pm.getActivityInfo(kioskComponent, PackageManager.MATCH_DISABLED_COMPONENTS).enabled
            else -> false
        }
    }.getOrDefault(false)

    /** Enables or disables the kiosk activity, so it is a Home candidate only in kiosk mode. */
    fun reconcileKioskComponentState(enabled: Boolean) {
        val state = if (enabled) {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        }
        runCatching {
            context.packageManager.setComponentEnabledSetting(
                kioskComponent,
                state,
                PackageManager.DONT_KILL_APP,
            )
        }.onFailure {
            FileLogger.log(TAG, "Could not set the kiosk component state: ${it.message}")
        }
    }

    /** Rebuilds this app's persistent preferred activities from the stored choices. */
    fun reapplyPersistentPreferredActivities() {
        PersistentPreferredActivityCoordinator.reapply(context, dpm, admin)
    }

    /** Lifts the kiosk's Assistant suspension, if any. */
    suspend fun releaseAssistantBlock() {
        assistantBlocker.release()
    }

    /** Reboots the device; needs device owner. */
    fun rebootDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        runCatching { dpm.reboot(admin) }
            .onFailure { FileLogger.log(TAG, "Could not reboot the device: ${it.message}") }
    }

    private fun clearLockTaskPackages() {
        if (!isDeviceOwner()) return
        dpm.setLockTaskPackages(admin, emptyArray())
    }

    /**
     * The package that handles [intent], or null when nothing or only the system chooser does.
     */
    private fun resolvePackage(intent: Intent): String? = runCatching {
        context.packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
            ?.activityInfo
            ?.packageName
            ?.takeIf { it != "android" }
    }.getOrNull()

    private companion object {
        const val TAG = "KioskLock"

        /**
         * The system screens opened by the action buttons; the other buttons act inside the app.
         */
        val ACTION_BUTTON_INTENTS: Map<String, () -> Intent> = mapOf(
            "wifi" to {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent(Settings.Panel.ACTION_WIFI)
                } else {
                    Intent(Settings.ACTION_WIFI_SETTINGS)
                }
            },
            "location" to { Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS) },
        )
    }
}
