/*
 * Inputs the setup screen sends: one event per edited field carrying its new value, plus a
 * parameterless submit.
 */
package com.miratra.mdm.ui.screens.setup

import com.miratra.mdm.removal.RemovalPolicyOption

sealed class SetupEvent {
    data class PasswordChanged(val value: String) : SetupEvent()
    data class ConfirmPasswordChanged(val value: String) : SetupEvent()
    data class RemovalPolicyChanged(val value: RemovalPolicyOption) : SetupEvent()
    object Submit : SetupEvent()
}
