/*
 * Turns a callback taking only a package name into onRemoveAppFromRoute(routeId, packageName),
 * with the id taken from the captured route.
 */
package com.miratra.mdm.routes.ui

internal class RemoveAppAction(
    private val onRemoveAppFromRoute: (String, String) -> Unit,
    private val routeState: EmbeddedRouteState,
) : (String) -> Unit {
    override fun invoke(packageName: String) {
        onRemoveAppFromRoute(routeState.route.id, packageName)
    }
}
