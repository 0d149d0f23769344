/*
 * Derives readiness and applied flags for one route from its app list; every getter recomputes
 * from the selected apps on each read.
 */
package com.miratra.mdm.routes.ui

import com.miratra.mdm.routes.model.EmbeddedRoute

data class EmbeddedRouteState(
    val route: EmbeddedRoute,
    val apps: List<RouteAppState>,
    val isActive: Boolean,
    val isNetworkOnlyActive: Boolean = false,
    val siteLimitLapsed: Boolean = false,
) {
    val selectedApps: List<RouteAppState> get() = apps.filter { it.selected }

    val hasSelection: Boolean get() = selectedApps.isNotEmpty()

    val missingApps: List<RouteAppState> get() = selectedApps.filterNot { it.installed }

    val isReadyToApply: Boolean get() = hasSelection && missingApps.isEmpty()

    /**
     * E.g. three selected apps with one installed leaves two missing, so this is true while
     * isReadyToApply is false.
     */
    val canApplyWithInstalledOnly: Boolean get() =
        missingApps.isNotEmpty() && selectedApps.any { it.installed }

    val isApplied: Boolean get() = isActive || isNetworkOnlyActive

    val canChangeSelection: Boolean get() = !route.isCustom && !isApplied
}
