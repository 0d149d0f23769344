/*
 * Records how many items a route operation affected and which entries failed.
 */
package com.miratra.mdm.routes.domain

data class EmbeddedRouteResult(
    val affected: Int,
    val failed: List<String>
) {
    /**
     * Success ignores affected, so zero affected with no failures still counts.
     */
    val isSuccess: Boolean get() = failed.isEmpty()
}
