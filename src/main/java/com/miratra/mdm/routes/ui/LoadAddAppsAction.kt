/*
 * When invoked, calls onLoadPickableApps first and then stores the captured route in
 * addAppsTarget, so the load request comes before the target changes.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.runtime.MutableState
import com.miratra.mdm.routes.model.EmbeddedRoute

internal class LoadAddAppsAction(
    private val onLoadPickableApps: () -> Unit,
    private val routeState: EmbeddedRouteState,
    private val addAppsTarget: MutableState<EmbeddedRoute?>,
) : () -> Unit {
    override fun invoke() {
        onLoadPickableApps()
        addAppsTarget.value = routeState.route
    }
}
