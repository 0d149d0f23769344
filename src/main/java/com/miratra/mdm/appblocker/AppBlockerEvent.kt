/*
 * Closed set of user actions for the app-blocker screen: each action is a data class carrying its
 * arguments, or a singleton object when it has none. Because the class is sealed, a `when` over
 * these events can be checked for exhaustiveness.
 */
package com.miratra.mdm.appblocker

sealed class AppBlockerEvent {
    data class OnSearchQueryChanged(val query: String) : AppBlockerEvent()
    data class OnFilterChanged(val newFilter: AppFilterType) : AppBlockerEvent()
    data class OnAppSelectionChanged(val packageName: String, val isBlocked: Boolean) : AppBlockerEvent()

    data class OnAddPackageManually(val packageName: String) : AppBlockerEvent()
    /**
     * Objects carry no data, so every use is the same instance and two such events are always
     * equal.
     */
    object OnSaveRequest : AppBlockerEvent()
    data class OnSubmitPassword(val password: String) : AppBlockerEvent()
    object OnDismissPasswordPrompt : AppBlockerEvent()
    object OnDismissCriticalAppsWarning : AppBlockerEvent()
    object OnClearMessage : AppBlockerEvent()

    // Multi-Select and Unblock Events
    data class OnToggleUnblockSelection(val packageName: String) : AppBlockerEvent()
    /**
     * Carries no package names, so whatever handles it must take them from state kept outside this
     * event.
     */
    object OnUnblockSelectedRequest : AppBlockerEvent()

    // Multi-Select and Unsuspend Events
    data class OnToggleUnsuspendSelection(val packageName: String) : AppBlockerEvent()
    object OnUnsuspendSelectedRequest : AppBlockerEvent()

    data class OnAppSuspensionChanged(val packageName: String, val isSuspended: Boolean) : AppBlockerEvent()

    data class OnStatusFilterChanged(val filter: AppStatusFilter) : AppBlockerEvent()


    // Uninstallation Events
    data class OnRequestUninstall(val app: AppInfo) : AppBlockerEvent()
    /**
     * Carries no app; the app to uninstall must come from state kept outside this event.
     */
    object OnConfirmUninstall : AppBlockerEvent()
    object OnCancelUninstall : AppBlockerEvent()
}
