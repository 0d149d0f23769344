package com.miratra.mdm.routes.ui

/** Удаляет кастомный маршрут и, если это текущий выбор, сбрасывает выбор. */
internal suspend fun EmbeddedRoutesViewModel.deleteCustomRouteAndPending(routeId: String) {
    // Если удаляемый маршрут сейчас выбран — сбрасываем выбор.
    val choice = routeRepository.pendingChoice()
    if (choice?.routeId == routeId) {
        routeRepository.setPendingChoice(null)
    }
    // Runs after the choice is cleared, so the choice is not left naming a removed route.
    routeRepository.deleteCustomRoute(routeId)
}
