package com.miratra.mdm.ui.screens.settings

import com.miratra.mdm.settingsfeatures.api.SettingCategory
import java.io.File

/** UI state for [SettingsScreen]. */
data class SettingsUiState(
    /** Current feature toggle states. */
    val featureToggles: List<FeatureToggle> = emptyList(),
    /** Whether data is still loading. */
    val isLoading: Boolean = true,
    /** Whether the password prompt dialog is visible. */
    val isPasswordPromptVisible: Boolean = false,
    /** Error message from password verification. */
    val passwordError: String? = null,
    /** Message to display in a snackbar. */
    val snackbarMessage: String? = null,
    /** Action that is pending, if any. */
    val pendingAction: PendingAction? = null,
    /** The app-level settings rows, by category. */
    val settingItemsByCategory: Map<SettingCategory, List<SettingItemModel>> = emptyMap(),
    /** The protection switches, by category. */
    val protectionCategoryToggles: List<ProtectionCategoryToggle> = emptyList(),
    /** Whether a protection switch differs from its saved state. */
    val hasUnsavedChanges: Boolean = false,
    /** Favourite keys, see [FavoriteKey]. */
    val favorites: Set<String> = emptySet(),
    val searchQuery: String = "",
    /** The save waits for the VPN consent. */
    val isVpnPermissionRequested: Boolean = false,
    /** Blocking incoming calls waits for the call-screening role. */
    val isCallScreeningRoleRequested: Boolean = false,
    /** A written export waiting to be shared. */
    val exportedFile: File? = null,
    val presetConfirmation: PresetConfirmation? = null,
    val playStoreReleasePrompt: PlayStoreReleasePrompt? = null,
    val removalOptionsDialog: RemovalOptionsDialogState = RemovalOptionsDialogState(),
    val removalCodeDialog: RemovalCodeDialogState = RemovalCodeDialogState(),
    val removalPaymentDialog: RemovalPaymentDialogState = RemovalPaymentDialogState(),
    val errorDialog: ErrorDialogState = ErrorDialogState(),
    /** Settings were locked for good: the hub's protections and actions stay closed. */
    val isSettingsLocked: Boolean = false,
    /** The admin apps a paid transfer can hand ownership to. */
    val deviceAdminSelection: DeviceAdminSelectionState = DeviceAdminSelectionState(),
)
