/*
 * Pairs a route identifier with the mode chosen for applying it.
 */
package com.miratra.mdm.routes.data

data class PendingRouteChoice(
    val routeId: String,
    val mode: RouteApplyMode
)
