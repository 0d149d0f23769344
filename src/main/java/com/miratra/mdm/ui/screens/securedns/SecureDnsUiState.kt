/*
 * Immutable state snapshot for the secure DNS screen.
 */
package com.miratra.mdm.ui.screens.securedns

/**
 * hostnameInput holds the editable text apart from storedHostname; defaults start loading, with
 * support and device ownership assumed.
 */
data class SecureDnsUiState(
    val hostnameInput: String = "",
    val storedHostname: String? = null,
    val enabled: Boolean = false,
    val siteFilterEnabled: Boolean = false,
    val isSupported: Boolean = true,
    val isDeviceOwner: Boolean = true,
    val isBusy: Boolean = false,
    val message: String? = null,
    val loading: Boolean = true
)
