package com.miratra.mdm.routes.ui

import com.miratra.mdm.routes.model.EmbeddedRouteApp

/** Добавляет выбранные приложения в дополнительный набор активного маршрута. */
internal suspend fun EmbeddedRoutesViewModel.addAppsToRouteAdded(routeId: String, apps: List<PickableApp>): List<EmbeddedRouteApp> {
    // Every picked app is stored with addedByOperator = true, and the repository's returned list goes back
    // to the caller as is.
    return routeRepository.addExtraApps(
        routeId = routeId,
        apps = apps.map { app ->
            EmbeddedRouteApp(
                packageName = app.packageName,
                label = app.label,
                addedByOperator = true,
            )
        },
    )
}
