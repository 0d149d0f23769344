/*
 * When invoked, calls onLoadPickableApps first, then sets editorTarget to a newly built
 * RouteEditorTarget wrapping the captured route, so each call writes a new instance.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.runtime.MutableState

internal class OpenEditorAction(
    private val onLoadPickableApps: () -> Unit,
    private val routeState: EmbeddedRouteState,
    private val editorTarget: MutableState<RouteEditorTarget?>,
) : () -> Unit {
    override fun invoke() {
        onLoadPickableApps()
        editorTarget.value = RouteEditorTarget(routeState.route)
    }
}
