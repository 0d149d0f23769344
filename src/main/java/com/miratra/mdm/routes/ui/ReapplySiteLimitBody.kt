package com.miratra.mdm.routes.ui

import kotlinx.coroutines.flow.update

/**
 * Re-asserts a route's site limit, through the applier when it is the active route.
 * Body of [EmbeddedRoutesViewModel.reapplySiteLimit].
 */
internal suspend fun EmbeddedRoutesViewModel.reapplySiteLimitBody(routeId: String) {
    runCatching {
        // Only the active route goes through the applier; other routes are reasserted by id. Both
        // outcomes report through message.
        if (routeId == _uiState.value.activeRouteId) applier.reassertSiteLimit()
        else siteRestriction.reassert(routeId)
    }.onSuccess {
        refresh()
        _uiState.update {
            it.copy(
                message =
                    "הגבלת האתרים של המסלול הוחזרה.",
            )
        }
    }.onFailure { e ->
        _uiState.update { it.copy(message = e.message ?: "לא ניתן להחזיר את הגבלת האתרים") }
    }
}
