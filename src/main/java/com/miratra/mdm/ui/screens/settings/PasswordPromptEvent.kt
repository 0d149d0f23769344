/*
 * Two events a password prompt can emit: an entered password or dismissal.
 */
package com.miratra.mdm.ui.screens.settings

sealed class PasswordPromptEvent {
    data class OnPasswordEntered(val password: String) : PasswordPromptEvent()
    object OnDismiss : PasswordPromptEvent()
}
