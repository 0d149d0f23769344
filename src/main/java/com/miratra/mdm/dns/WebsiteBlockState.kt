/*
 * Immutable snapshot of website-blocking settings and refresh status; defaults are empty
 * collections, zero time, not refreshing.
 */
package com.miratra.mdm.dns

data class WebsiteBlockState(
    val enabledCategoryIds: Set<String> = emptySet(),
    val customDomains: List<String> = emptyList(),
    val allowedDomains: List<String> = emptyList(),
    val categoryEntryCounts: Map<String, Int> = emptyMap(),
    val lastRefreshMillis: Long = 0L,
    val isRefreshing: Boolean = false,
)
