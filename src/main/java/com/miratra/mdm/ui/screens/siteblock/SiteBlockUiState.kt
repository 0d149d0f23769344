/*
 * Holds one immutable snapshot of site-block screen state: filter switch, domain lists, refresh
 * status and any conflicting VPN.
 */
package com.miratra.mdm.ui.screens.siteblock

/**
 * Defaults give the pre-load state: loading, nothing else set.
 */
data class SiteBlockUiState(
    val filterEnabled: Boolean = false,
    val categories: List<SiteBlockCategoryItem> = emptyList(),
    val customDomains: List<String> = emptyList(),
    val allowedDomains: List<String> = emptyList(),
    val lastRefreshMillis: Long = 0L,
    val isRefreshing: Boolean = false,
    val conflictingVpnPackage: String? = null,
    val conflictingVpnLabel: String? = null,
    val message: String? = null,
    val loading: Boolean = true
)
