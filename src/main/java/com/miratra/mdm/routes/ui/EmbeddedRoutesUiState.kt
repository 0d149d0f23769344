/*
 * Holds the routes screen as one immutable snapshot: the route list, the active and network-only
 * route ids, the busy route, download progress, a message, a pending choice and the pickable apps.
 */
package com.miratra.mdm.routes.ui

import com.miratra.mdm.ministore.data.UpdateOperationStage
import com.miratra.mdm.routes.data.PendingRouteChoice

data class EmbeddedRoutesUiState(
    val loading: Boolean = true,
    val routes: List<EmbeddedRouteState> = emptyList(),
    val activeRouteId: String? = null,
    val networkOnlyRouteId: String? = null,
    val playAccount: String? = null,
    val busyRouteId: String? = null,
    val requiresPlaySignIn: Boolean = false,
    val operationDisplayName: String? = null,
    val operationStage: UpdateOperationStage? = null,
    val operationCompletedBytes: Long = 0,
    val operationTotalBytes: Long = 0,
    val message: String? = null,
    val pendingChoice: PendingRouteChoice? = null,
    val pickableApps: List<PickableApp> = emptyList(),
    val pickableAppsLoading: Boolean = false,
) {
    /**
     * A null stage means no download, whatever the byte counters hold.
     */
    val isDownloading: Boolean get() = operationStage != null
}
