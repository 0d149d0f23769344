package com.miratra.mdm.ministore.data

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.whatsapp.WhatsAppScreenBlockState
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Decides whether an app is restricted from Mini Store updates: the configured blocked, suspended and
 * active-schedule packages, plus device-level states (hidden, suspended, disabled) read through pure getters.
 */
@Singleton
class MiniStoreRestrictedPackages @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager
) {

    /** Configured restricted set = blocked ∪ suspended ∪ active-schedule packages. */
    suspend fun all(): Set<String> = buildSet {
        addAll(settingsRepository.getBlockedAppPackages())
        addAll(settingsRepository.getSuspendedAppPackages())
        addAll(preferencesManager.loadStringSet("app_schedule_active_packages", emptySet()))
    }

    /**
     * Is [packageName] restricted? Configured set OR a device-policy state.
     * Pure device getters only.
     */
    suspend fun isRestricted(packageName: String): Boolean {
        // Configured packages return before any device lookup and are not logged. Device reads
        // here run on the caller's dispatcher.
        if (packageName in all()) return true
        val reason = deviceRestriction(packageName)
        if (reason != null) Log.i(TAG, "update withheld for $packageName: $reason")
        return reason != null
    }

    /**
     * Which of [packageNames] are restricted? Symmetric with [isRestricted]: configured set OR a device
     * state in {hidden, suspended, disabled}. Device states are read on the IO dispatcher.
     */
    suspend fun restrictedAmong(packageNames: Collection<String>): Set<String> {
        // Read once, so configured packages skip the device queries entirely.
        val configured = all()
        val compliance = withContext(Dispatchers.IO) {
            packageNames
                .filterNot { it in configured }
                .mapNotNull { pkg ->
                    val reason = deviceRestriction(pkg) ?: return@mapNotNull null
                    pkg to reason
                }
        }
        if (compliance.isNotEmpty()) {
            Log.i(TAG, "updates withheld by device state: ${compliance.joinToString { "${it.first}=${it.second}" }}")
        }
        // Configured matches come first in input order, then device-state matches. The set drops
        // duplicate input names. Configured packages absent from packageNames are not returned.
        return packageNames.filterTo(LinkedHashSet()) { it in configured } + compliance.map { it.first }
    }

    /**
     * Device-policy reason [packageName] is restricted even when absent from the configured set — or null
     * if it is not restricted on the device. Pure getters only.
     *
     * - **hidden** — `DevicePolicyManager.isApplicationHidden`.
     * - **suspended** — suspension ledger ∩ package suspended state.
     * - **disabled** — `getApplicationEnabledSetting` = DISABLED=2 / DISABLED_USER=3.
     */
    fun deviceRestriction(packageName: String): String? {
        // Checked before every exemption, so a hidden Play Store, WhatsApp-guarded or
        // kiosk-Assistant package is still restricted.
        if (isHiddenByAdmin(packageName)) return REASON_HIDDEN
        // The Play Store is never reported as restricted unless it is hidden.
        if (packageName == PLAY_STORE_PACKAGE) return null
        // A suspension applied by the WhatsApp guard is not treated as a restriction.
        if (packageName in WhatsAppScreenBlockState.guardSuspended(context)) return null
        // The kiosk-Assistant suspension is not treated as a restriction either.
        if (packageName in kioskAssistantSuspended()) return null
        // Both conditions are required. A package suspended on the device but missing from the
        // ledger is not reported, and a ledger entry alone is not enough.
        if (packageName in suspensionLedger() && isSuspended(packageName)) return REASON_SUSPENDED
        if (isDisabledOnDevice(packageName)) return REASON_DISABLED
        return null
    }

    /** True iff the package's enabled setting is `DISABLED`=2 or `DISABLED_USER`=3. Pure read. */
    private fun isDisabledOnDevice(packageName: String): Boolean = runCatching {
        // An unknown package throws, which counts as not disabled. The DEFAULT and ENABLED states
        // are not in DISABLED_STATES.
        context.packageManager.getApplicationEnabledSetting(packageName) in DISABLED_STATES
    }.getOrDefault(false)

    /** Diagnostic: why a row is/isn't restricted. */
    suspend fun describeState(packageName: String): String = buildString {
        append("$packageName: listed=").append(packageName in all())
        append(" hidden=").append(isHiddenByAdmin(packageName))
        // This is the raw state, ignoring the ledger and exemptions, so true does not by itself
        // mean restricted.
        append(" suspended=").append(isSuspended(packageName))
        append(" ledger=").append(packageName in suspensionLedger())
        // Null when the package lookup fails.
        append(" enabledSetting=").append(runCatching { context.packageManager.getApplicationEnabledSetting(packageName) }.getOrNull())
    }

    /** The kiosk-Assistant suspension set (exempted in [deviceRestriction]). */
    private fun kioskAssistantSuspended(): Set<String> = preferencesManager.loadStringSet(
        "kiosk_assistant_suspended", emptySet()
    )

    /** Packages recorded as admin-suspended; only these can report "suspended". */
    private fun suspensionLedger(): Set<String> = preferencesManager.loadStringSet(
        "app_suspension_ledger", emptySet()
    )

    /**
     * Any failure, such as this app not being the admin, counts as not hidden.
     */
    private fun isHiddenByAdmin(packageName: String): Boolean = runCatching {
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        dpm.isApplicationHidden(MiraTraDeviceAdminReceiver.getComponentName(context), packageName)
    }.getOrDefault(false)

    private fun isSuspended(packageName: String): Boolean {
        // isPackageSuspended needs API 24, so older devices never report a suspension.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return false
        val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        // If the device-policy query fails, fall back to the application's FLAG_SUSPENDED flag.
        val suspendedViaDpm = runCatching {
            dpm.isPackageSuspended(MiraTraDeviceAdminReceiver.getComponentName(context), packageName)
        }
        // onSuccess is inline, so this return exits isSuspended. The FLAG_SUSPENDED fallback runs
        // only when the device-policy call throws, not when it returns false.
        suspendedViaDpm.onSuccess { return it }
        return runCatching {
            // MATCH_DISABLED_COMPONENTS lets disabled apps still resolve. A missing package yields
            // false.
            val ai = context.packageManager.getApplicationInfo(packageName, PackageManager.MATCH_DISABLED_COMPONENTS)
            ai.flags and ApplicationInfo.FLAG_SUSPENDED != 0
        }.getOrDefault(false)
    }

    private companion object {
        const val TAG = "MiniStoreRestricted"
        const val REASON_HIDDEN = "hidden"
        const val REASON_DISABLED = "disabled"
        const val REASON_SUSPENDED = "suspended"

        /** Play Store — never reported as restricted unless hidden. */
        const val PLAY_STORE_PACKAGE = "com.android.vending"

        /** `getApplicationEnabledSetting` states that mean "disabled". */
        val DISABLED_STATES = setOf(
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        )
    }
}
