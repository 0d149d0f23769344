package com.miratra.mdm.ui.screens.dashboard

/** What the dashboard screen and its dialogs report to [DashboardViewModel]. */
sealed interface DashboardEvent {
    /** Re-reads the protections, kiosk and store state (the screen sends it on resume). */
    data object Refresh : DashboardEvent
    data object OnSettingsClick : DashboardEvent
    data object OnSwitchToMdmClick : DashboardEvent
    data object OnConfirmSwitchToMdm : DashboardEvent
    data object OnDismissSwitchToMdm : DashboardEvent
    data class OnPasswordSubmit(val password: String) : DashboardEvent
    data object OnDismissPasswordPrompt : DashboardEvent
    data object OnCheckForUpdates : DashboardEvent
    data object OnDismissUpdateDialog : DashboardEvent
    data object OnStartUpdateDownload : DashboardEvent
    data object OnCancelUpdateDownload : DashboardEvent
    data object OnDismissWhatsNew : DashboardEvent
    data object OnShowTerms : DashboardEvent
    data object OnDismissTerms : DashboardEvent
    data class OnAcceptTerms(val dontShowAgain: Boolean) : DashboardEvent
    data object OnDismissKeepAliveNotice : DashboardEvent
    data object OnDismissPlayStoreRestartNotice : DashboardEvent
}
