/*
 * Passes the captured route's id to onDownload, the same call DownloadRouteAction makes.
 */
package com.miratra.mdm.routes.ui

internal class DownloadRouteSecondAction(
    private val onDownload: (String) -> Unit,
    private val routeState: EmbeddedRouteState,
) : () -> Unit {
    override fun invoke() {
        onDownload(routeState.route.id)
    }
}
