package com.miratra.mdm.routes.ui

/** Removes an extra app from a route. Body of [EmbeddedRoutesViewModel.removeAppFromRoute]. */
internal suspend fun EmbeddedRoutesViewModel.removeAppFromRouteBody(routeId: String, packageName: String) {
    // Only the repository changes here; no UI state is updated.
    routeRepository.removeExtraApp(routeId, packageName)
}
