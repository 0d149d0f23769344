package com.miratra.mdm.routes.ui

import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.routes.model.EmbeddedRouteApp

/**
 * Saves a custom route with a caller-supplied [routeId] and [title], returning the resulting route.
 * A null [routeId] creates a new route.
 */
suspend fun EmbeddedRoutesViewModel.saveCustomRouteBody(
    routeId: String?,
    title: String,
    apps: List<PickableApp>,
): EmbeddedRoute =
    routeRepository.saveCustomRoute(
        routeId = routeId,
        title = title,
        apps = apps.map { EmbeddedRouteApp(packageName = it.packageName, label = it.label) },
    )
