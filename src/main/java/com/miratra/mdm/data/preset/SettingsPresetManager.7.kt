package com.miratra.mdm.data.preset

import android.app.admin.DevicePolicyManager
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.utils.FileLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPresetManager @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val dpm: DevicePolicyManager,
    private val appRestrictionCoordinator: AppRestrictionCoordinator,
    private val blockedAppEnforcer: BlockedAppEnforcer
) {
    private suspend fun applyRestrictions(
        payload: SettingsPresetPayload,
        isDeviceOwner: Boolean,
        assignedRoutePackages: Set<String>,
        webViewPackages: Set<String>
    ): RestrictionOutcome {
        // Previously blocked packages that are WebView providers stay in the blocked list.
        val previouslyBlocked = settingsRepository.getBlockedAppPackages()
        // Only WebView providers that were already blocked carry over. A WebView provider named
        // only in the payload is dropped. Example: previously {A,W}, payload {A,B,W}, routes {B},
        // WebView {W} gives target {A,W}.
        val blockedKeptForWebView = previouslyBlocked.intersect(webViewPackages)
        val targetBlockedPackages = applicablePackages(payload.blockedAppPackages)
            .minus(assignedRoutePackages)
            .minus(webViewPackages)
            .plus(blockedKeptForWebView)
        // A package is never both blocked and suspended. Anything the payload blocks is excluded
        // here, even if the target blocked list dropped it.
        val targetSuspendedPackages = applicablePackages(payload.suspendedAppPackages)
            .minus(applicablePackages(payload.blockedAppPackages))
            .minus(assignedRoutePackages)
            .minus(targetBlockedPackages)

        // The target list is persisted before any package is unhidden.
        settingsRepository.setBlockedAppPackages(targetBlockedPackages)
        var hadErrors = false

        if (isDeviceOwner) {
            (previouslyBlocked - targetBlockedPackages).forEach { pkg ->
                runCatching {
                    dpm.setApplicationHidden(getAdminComponent(), pkg, false)
                }.onFailure {
                    // A failure does not stop the loop. The remaining packages are still unhidden,
                    // and only the outcome records the error.
                    hadErrors = true
                    FileLogger.log("SettingsPreset", "Preset could not release the block on a package.")
                }
            }
        }

        // WebView providers are left out of enforcement.
        val advisoryEnforcement = blockedAppEnforcer.enforce(
            targetBlockedPackages - webViewPackages
        )
        if (!advisoryEnforcement.isSuccess) hadErrors = true

        val suspensionResult = appRestrictionCoordinator.replaceManualSuspended(
            targetSuspendedPackages
        )
        if (!suspensionResult.isSuccess) hadErrors = true

        // The blocked count comes from the payload, not from targetBlockedPackages, so it can
        // differ from the stored list.
        return RestrictionOutcome(
            applicablePackages(payload.blockedAppPackages).size,
            targetSuspendedPackages.size,
            hadErrors
        )
    }
}
