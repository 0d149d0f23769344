/*
 * Immutable routing preset: optional route IDs, package lists and a firewall flag, all defaulting
 * to null, empty or off.
 */
package com.miratra.mdm.data.model

data class PresetRoutes(
    val embeddedRouteId: String? = null,
    val embeddedRouteAdded: List<String> = emptyList(),
    val networkOnlyRouteId: String? = null,
    val siteSelectedPackages: List<String> = emptyList(),
    val siteFirewallEnabled: Boolean = false,
)
