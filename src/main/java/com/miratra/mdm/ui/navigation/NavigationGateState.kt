package com.miratra.mdm.ui.navigation

import com.miratra.mdm.removal.RemovalPolicyOption

/** What AppNavigation shows before its NavHost: set by AppNavigationViewModel.load. */
sealed class NavigationGateState {
    data object Checking : NavigationGateState()

    data class Ready(val startDestination: String?) : NavigationGateState()

    /** A finished setup from before removal policies: the user picks one before going on. */
    data class NeedsRemovalChoice(
        val pendingDestination: String,
        val selectedOption: RemovalPolicyOption? = null,
        val isSubmitting: Boolean = false,
        val errorMessageRes: Int? = null,
    ) : NavigationGateState()

    data object RemovalPolicyUnavailable : NavigationGateState()

    data class AwaitingUninstall(val isRequesting: Boolean = false) : NavigationGateState()
}
