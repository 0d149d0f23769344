package com.miratra.mdm.ui.screens.frpsettings

/**
 * The FRP account ids being edited ([customIds]) beside the stored ones ([savedIds]) and those the
 * device enforces ([enforcedIds], null when unreadable).
 */
data class FrpSettingsUiState(
    val isLoading: Boolean = true,
    val customIds: List<String> = emptyList(),
    val savedIds: Set<String> = emptySet(),
    val enforcedIds: List<String>? = null,
    val deviceAccounts: List<String> = emptyList(),
    /** The device account whose id is being looked up. */
    val resolvingAccount: String? = null,
    val newIdInput: String = "",
    val protectionOn: Boolean = false,
)
