/*
 * Forwards the captured route's id to onReapplySiteLimit, the same call ReapplySiteLimitAction
 * makes.
 */
package com.miratra.mdm.routes.ui

internal class ReapplySiteLimitFromListAction(
    private val onReapplySiteLimit: (String) -> Unit,
    private val routeState: EmbeddedRouteState,
) : () -> Unit {
    override fun invoke() {
        onReapplySiteLimit(routeState.route.id)
    }
}
