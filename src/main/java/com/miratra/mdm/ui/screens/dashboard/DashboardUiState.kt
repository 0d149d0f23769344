package com.miratra.mdm.ui.screens.dashboard

import com.miratra.mdm.ui.screens.dashboard.whatsnew.ReleaseNote
import com.miratra.mdm.utils.update.DownloadProgress
import com.miratra.mdm.utils.update.UpdateInfo

/**
 * Groups all UI state for the dashboard into a single immutable value.
 */
data class DashboardUiState(
    val activeFeatures: List<FeatureStatus> = emptyList(),
    val protectionTotalCount: Int = 0,
    val isLoading: Boolean = true,
    val isPasswordPromptVisible: Boolean = false,
    val passwordError: String? = null,
    val updateDialogState: UpdateDialogState = UpdateDialogState.HIDDEN,
    val availableUpdateInfo: UpdateInfo? = null,
    val downloadProgress: DownloadProgress = DownloadProgress.Downloading(0),
    val updateError: String? = null,
    val isSelfUpdateCancellable: Boolean = true,
    val isSettingsButtonVisible: Boolean = true,
    val isMiniStoreButtonVisible: Boolean = true,
    val hasPendingStoreUpdates: Boolean = false,
    val isManualUpdateEnabled: Boolean = true,
    // NetFree
    val isNetfreeFeatureActive: Boolean = false,
    val isNetfreeConnectionVerified: Boolean? = null,
    val approvedNetworkType: String? = null,
    val isNetfreeCheckInProgress: Boolean = false,
    // "What's New" release-notes dialog (null = nothing to show).
    val pendingReleaseNote: ReleaseNote? = null,
    val isWhatsNewDialogVisible: Boolean = false,
    // Terms notice.
    val isTermsNoticePending: Boolean = false,
    val isTermsReferenceVisible: Boolean = false,
    // One-time informational notices.
    val isKeepAliveNoticeVisible: Boolean = false,
    val isPlayStoreRestartNoticeVisible: Boolean = false,
    // ── Kiosk mode ──────────────────────────────────────────────────────────
    val isKioskOnly: Boolean = false,
    val isKioskModeEnabled: Boolean = false,
    val isKioskDefaultLauncher: Boolean = false,
    val isSwitchToMdmConfirmVisible: Boolean = false,
    val passwordPurpose: PasswordPurpose = PasswordPurpose.SETTINGS,
)
