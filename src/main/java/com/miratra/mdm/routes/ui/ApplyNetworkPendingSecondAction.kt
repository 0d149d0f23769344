/*
 * Writes the captured route state into pendingNetworkApply when invoked, the same write
 * ApplyNetworkPendingAction makes.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.runtime.MutableState

internal class ApplyNetworkPendingSecondAction(
    private val routeState: EmbeddedRouteState,
    private val pendingNetworkApply: MutableState<EmbeddedRouteState?>,
) : () -> Unit {
    override fun invoke() {
        pendingNetworkApply.value = routeState
    }
}
