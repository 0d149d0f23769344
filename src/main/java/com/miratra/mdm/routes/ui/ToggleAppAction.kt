/*
 * Turns a callback taking only a package name into onToggleApp(routeId, packageName), with the id
 * taken from the captured route.
 */
package com.miratra.mdm.routes.ui

internal class ToggleAppAction(
    private val onToggleApp: (String, String) -> Unit,
    private val routeState: EmbeddedRouteState,
) : (String) -> Unit {
    override fun invoke(packageName: String) {
        onToggleApp(routeState.route.id, packageName)
    }
}
