package com.miratra.mdm.appblocker

/**
 * State of the app-selection screen. [blockedApps] and [suspendedApps] start as the saved sets and
 * carry the user's unsaved choices until the next save.
 */
data class AppBlockerUiState(
    val isLoading: Boolean = true,
    val isUnlocked: Boolean = false,
    /** The settings lock closes app management and its exemption is off. */
    val isLocked: Boolean = false,
    val showPasswordPrompt: Boolean = false,
    val isAuthenticating: Boolean = false,
    val passwordError: String? = null,
    val installedApps: List<AppInfo> = emptyList(),
    val displayedAppsForSelection: List<AppInfo> = emptyList(),
    val blockedApps: Set<String> = emptySet(),
    val suspendedApps: Set<String> = emptySet(),
    val selectionForUnblock: Set<String> = emptySet(),
    val selectionForUnsuspend: Set<String> = emptySet(),
    val searchQuery: String = "",
    val currentFilter: AppFilterType = AppFilterType.USER_ONLY,
    val statusFilter: AppStatusFilter = AppStatusFilter.ALL,
    /** The checkbox list with a save button instead of the cards (the "use checkbox" setting). */
    val useCheckbox: Boolean = false,
    /** Critical packages the last save refused; shown while [criticalAccessActive]. */
    val criticalApps: List<AppInfo> = emptyList(),
    val criticalAccessActive: Boolean = false,
    val pendingUninstall: AppInfo? = null,
    val isSaving: Boolean = false,
    val showSaved: Boolean = false,
    val errorMessage: String? = null,
    val toastMessage: String? = null,
)
