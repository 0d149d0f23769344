/*
 * Steps of the multimedia wizard; CLOSED hides it, and five stages count as an operation in
 * progress.
 */
package com.miratra.mdm.ui.screens.provisioning

internal enum class MultimediaWizardStage {
    CLOSED,
    SCANNING,
    RESULTS,
    ENABLE_WIRELESS_DEBUGGING,
    RESTART_USB_DEBUGGING,
    PAIRING_HANDOFF,
    PAIRING_CODE_ENTRY,
    PAIRING,
    ACTIVATING,
    AWAITING_AUTHORIZATION,
    RESTORING_ACCOUNTS,
    ACCOUNT_RESTORE_REQUIRED,
    SUCCESS,
    ERROR
}
