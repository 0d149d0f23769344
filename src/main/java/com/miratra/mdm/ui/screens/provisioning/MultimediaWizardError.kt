/*
 * Failure reasons the multimedia wizard can report; the UI state pairs one with an optional error
 * code string.
 */
package com.miratra.mdm.ui.screens.provisioning

internal enum class MultimediaWizardError {
    SCAN_FAILED,
    AUTHORIZATION_TIMED_OUT,
    CONNECTION_FAILED,
    DEVICE_NOT_ELIGIBLE,
    ROOT_DENIED,
    ACTIVATION_FAILED,
    ACCOUNTS_STILL_PRESENT,
    MULTIPLE_USERS,
    NO_CHANNEL,
    CLASSIC_CHANNEL_REFUSED,
    CLASSIC_CHANNEL_NOT_OPENED,
    PAIRING_CODE_WRONG,
    PAIRING_NOT_REACHABLE,
    PAIRING_FAILED,
    PAIRING_REQUIRED
}
