/*
 * Enumerates the two modes in which a route can be applied.
 */
package com.miratra.mdm.routes.data

enum class RouteApplyMode {
    APPS,
    NETWORK
}
