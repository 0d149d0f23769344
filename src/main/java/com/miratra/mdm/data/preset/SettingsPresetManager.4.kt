package com.miratra.mdm.data.preset

import android.app.admin.DevicePolicyManager
import android.content.Context
import com.miratra.mdm.appblocker.SystemUpdateAppBlocker
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.impl.BlockWebViewProviderFeature
import com.miratra.mdm.features.impl.FrpProtectionFeature
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.utils.FileLogger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Singleton
class SettingsPresetManager @Inject constructor(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val dpm: DevicePolicyManager,
    private val appScheduleCoordinator: AppScheduleCoordinator,
    private val systemUpdateAppBlocker: SystemUpdateAppBlocker,
    private val routeRepository: RouteRepository,
) {

    /** Counts of protections that [applyFeature] changed or failed to change. */
    private class FeatureOutcome(var changed: Int = 0, var failed: Int = 0)

    /**
     * Applies [payload] on the IO dispatcher and reports what was changed.
     *
     * Embedded routes are applied after the other settings, also when one of them throws, and
     * the WebView-provider protection is applied last.
     */
    suspend fun applyPreset(payload: SettingsPresetPayload): PresetApplyReport = withContext(Dispatchers.IO) {
        val isDeviceOwner = dpm.isDeviceOwnerApp(context.packageName)
        // Routes are only applied when this app is device owner.
        val routes = payload.routes?.takeIf { isDeviceOwner }
        // Captured before any restriction changes.
        val webViewPackages = webViewProviderPackages()
        /**
         * The short-circuit means releaseActiveRoutes runs only when routes will be applied. A
         * failed release does not stop the preset; it only marks the report incomplete.
         */
        val routesNotReleased = routes != null && !releaseActiveRoutes()
        // The WebView-provider feature is held back until everything else has been applied.
        val (deferredFeatures, immediateFeatures) = applicableFeatures(payload)
            .entries
            .partition { it.key == BlockWebViewProviderFeature.id }

        val features = FeatureOutcome()
        /**
         * The finally block reads this value, so it must default to empty when an exception comes
         * before the route lookup.
         */
        var withheldPackages: Set<String> = emptySet()
        var restrictions = RestrictionOutcome(0, 0, false)
        var routeIncomplete = false
        var restoredSettings = 0
        var selectedRoute: EmbeddedRoute? = null
        var firewallResult: Pair<Int, Int>? = null
        var kioskInterrupted = false

        try {
            restoredSettings = payload.preferences?.let { restorePreferences(it) } ?: 0

            selectedRoute = routes?.embeddedRouteId?.let { routeRepository.appliedRoute(it) }
            // Packages added by the embedded route are kept out of the restrictions below.
            if (selectedRoute != null) {
                withheldPackages = applicablePackages(routes?.embeddedRouteAdded.orEmpty())
            }

            firewallResult = payload.firewall?.let { restoreFirewall(it) }

            payload.behavior.toggleOnStart?.let { settingsRepository.setToggleOnStart(it) }
            payload.behavior.useCheckbox?.let { settingsRepository.setUseCheckbox(it) }

            payload.behavior.allUpdatesDisabled?.let { settingsRepository.setAllUpdatesDisabled(it) }
            payload.behavior.showBootToast?.let { settingsRepository.setShowBootToastEnabled(it) }

            payload.behavior.blockSystemUpdateApps?.let { systemUpdateAppBlocker.setEnabled(it) }

            payload.watermark?.let { applyWatermark(it) }

            // Compared before saving, so FRP protection is only re-armed when the set moved.
            val frpIdsChanged = payload.customFrpIds.isNotEmpty() &&
                payload.customFrpIds.toSet() != settingsRepository.getCustomFrpIds()
            if (payload.customFrpIds.isNotEmpty()) {
                settingsRepository.setCustomFrpIds(payload.customFrpIds.toSet())
            }

            immediateFeatures.forEach { (id, enabled) -> applyFeature(id, enabled, isDeviceOwner, features) }
            if (frpIdsChanged) {
                reapplyIfOn(FrpProtectionFeature, isDeviceOwner)
            }

            // withheldPackages keeps packages added by the embedded route from being blocked or
            // suspended.
            restrictions = applyRestrictions(payload, isDeviceOwner, withheldPackages, webViewPackages)

            kioskInterrupted = applyKiosk(payload.kiosk, isDeviceOwner)

            // Only rescheduled when the payload carries preferences or kiosk apps.
            if (payload.preferences != null || payload.kiosk.appPackages != null) {
                appScheduleCoordinator.reconcileAndReschedule()
            }

            refreshDependents(payload, isDeviceOwner)
        } finally {
            if (routes != null) {
                // selectedRoute is still null if an exception came before it was assigned, so the
                // route is looked up again here.
                val route = selectedRoute ?: routes.embeddedRouteId?.let { routeRepository.appliedRoute(it) }
                // A true result from applyRoutes means the routes were not fully applied.
                if (applyRoutes(routes, route, withheldPackages)) {
                    routeIncomplete = true
                }
            }
        }

        /**
         * If the try block threw, the exception propagates after the finally block. In that case
         * this log, the deferred features and the report are all skipped.
         */
        FileLogger.log(
            "SettingsPreset",
            "Applied preset \"${payload.presetName}\": ${features.changed} protection change(s), " +
                "${features.failed} refused, ${restrictions.blockedApps} blocked, " +
                "${restrictions.suspendedApps} suspended, $restoredSettings setting(s), " +
                "firewall ${firewallResult?.first ?: "-"} app(s) ${firewallResult?.second ?: "-"} rule(s), " +
                "route incomplete=$routeIncomplete.",
        )

        /**
         * Changes made here are added to features after the log line was written, so the logged
         * counts never include the WebView-provider feature. The returned report does include
         * them.
         */
        deferredFeatures.forEach { (id, enabled) -> applyFeature(id, enabled, isDeviceOwner, features) }
        settleWebViewProvider(payload, isDeviceOwner, webViewPackages, withheldPackages)

        PresetApplyReport(
            payload.presetName,
            features.changed,
            features.failed,
            restrictions.blockedApps,
            restrictions.suspendedApps,
            payload.kiosk.appPackages?.size ?: 0,
            isDeviceOwner,
            restrictions.incomplete || kioskInterrupted || routesNotReleased,
            restoredSettings,
            firewallResult?.first,
            firewallResult?.second,
            routeIncomplete,
        )
    }

}
