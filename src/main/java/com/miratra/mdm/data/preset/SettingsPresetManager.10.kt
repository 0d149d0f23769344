package com.miratra.mdm.data.preset

import android.content.Context
import com.miratra.mdm.appblocker.BlockedAppEnforcer
import com.miratra.mdm.appblocker.CriticalSystemPackages
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.model.PresetRoutes
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPresetManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val preferencesManager: PreferencesManager,
    private val blockedAppEnforcer: BlockedAppEnforcer,
    private val routeRepository: RouteRepository,
    private val embeddedRouteApplier: EmbeddedRouteApplier,
    private val routeNetworkApplier: RouteNetworkApplier
) {

    /** Applies the preset's embedded / network-only routes. Returns whether anything fell short. */
    private suspend fun applyRoutes(
        routes: PresetRoutes,
        embeddedRoute: EmbeddedRoute?,
        withheldByRoute: Set<String>
    ): Boolean {
        var incomplete = false

        routes.embeddedRouteId?.let {
            if (embeddedRoute != null) {
                val id = runCatching { embeddedRouteApplier.apply(embeddedRoute) }
                // The call can return normally yet report failure; a thrown error is only logged
                // here, because the check below also catches it.
                if (id.isSuccess && !id.getOrThrow().isSuccess) incomplete = true
                id.exceptionOrNull()?.let { error ->
                    FileLogger.log("SettingsPreset", "Preset could not apply the route: ${error.javaClass.simpleName}")
                }
            }
            // Judged by the stored active id rather than the call result, so a throw, a reported
            // failure or a missing route object all count as not applied.
            val routeAppliedHere = embeddedRoute != null &&
                    settingsRepository.getActiveEmbeddedRouteId() == embeddedRoute.id
            if (!routeAppliedHere) {
                incomplete = true
                // Apps the route would have handled get blocked instead
                if (withheldByRoute.isNotEmpty()) {
                    // Set union keeps earlier blocked packages and adds each withheld one once.
                    settingsRepository.setBlockedAppPackages(settingsRepository.getBlockedAppPackages() + withheldByRoute)
                    blockedAppEnforcer.enforce(withheldByRoute)
                }
            }
        }

        routes.networkOnlyRouteId?.let {
            // An id with no applied route, or an apply that throws, counts as not applied; only a
            // throw marks failure here.
            val routeApplied = routeRepository.appliedRoute(it)?.let { route ->
                val id = runCatching { routeNetworkApplier.apply(route) }
                id.exceptionOrNull()?.let { error ->
                    FileLogger.log("SettingsPreset", "Preset could not apply the network route: ${error.javaClass.simpleName}")
                }
                id
            }?.isSuccess ?: false
            if (!routeApplied) incomplete = true
        }

        // Runs after both route steps, so the active route it reads reflects this preset.
        mergeSiteLimitRecord(routes)

        return incomplete
    }

    private suspend fun mergeSiteLimitRecord(routes: PresetRoutes) {
        // The embedded route wins over the network-only one; with neither, no site settings are
        // stored.
        val activeRouteId = settingsRepository.getActiveEmbeddedRouteId()
            ?: settingsRepository.getNetworkOnlyRouteId()
        if (activeRouteId == null) {
            return
        }

        if (routes.siteSelectedPackages.isNotEmpty()) {
            // Merged, never replaced, so packages already selected stay.
            val kept = preferencesManager.loadStringSet(
                "route_site_selected_packages",
                emptySet()
            )
            preferencesManager.saveStringSet(
                "route_site_selected_packages",
                kept + routes.siteSelectedPackages
            )
        }
        // Only switches the firewall on; a preset without it leaves the stored value as it is.
        if (routes.siteFirewallEnabled) {
            preferencesManager.saveBoolean("route_site_firewall_enabled", true)
        }
    }

    /** The given packages without critical system packages and without this app itself. */
    private fun applicablePackages(packageNames: List<String>): Set<String> {
        // For example, ["a", "a", this app] gives {"a"}.
        return packageNames.toSet() - CriticalSystemPackages.ALL - context.packageName
    }

    private class FeatureOutcome(
        var changed: Int = 0,
        var failed: Int = 0
    )

    private data class RestrictionOutcome(
        val blockedApps: Int,
        val suspendedApps: Int,
        val incomplete: Boolean
    )

    private companion object {

        /** Package names of known WebView providers. */
        val KNOWN_WEBVIEW_PROVIDERS = setOf(
            "com.android.chrome",
            "com.google.android.webview",
            "com.android.webview",
            "com.microsoft.emmx"
        )
    }
}
