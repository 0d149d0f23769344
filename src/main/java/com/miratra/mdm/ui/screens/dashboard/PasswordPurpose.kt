package com.miratra.mdm.ui.screens.dashboard

/**
 * What the password dialog is being shown for.
 */
enum class PasswordPurpose {
    /** Opening Settings. */
    SETTINGS,
    /** Switching to MDM mode. */
    SWITCH_TO_MDM
}
