/*
 * Writes the captured route state into pendingApply when invoked, the same write
 * ApplyPendingAction makes.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.runtime.MutableState

internal class ApplyPendingSecondAction(
    private val routeState: EmbeddedRouteState,
    private val pendingApply: MutableState<EmbeddedRouteState?>,
) : () -> Unit {
    override fun invoke() {
        pendingApply.value = routeState
    }
}
