/*
 * When invoked, stores only the captured state's route, not the whole state, in pendingDelete,
 * overwriting any earlier pending route.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.runtime.MutableState
import com.miratra.mdm.routes.model.EmbeddedRoute

internal class DeleteRouteAction(
    private val routeState: EmbeddedRouteState,
    private val pendingDelete: MutableState<EmbeddedRoute?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = routeState.route
    }
}
