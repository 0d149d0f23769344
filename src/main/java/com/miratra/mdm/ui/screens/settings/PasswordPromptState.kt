/*
 * Visibility and optional error text for a password prompt, hidden and error-free by default.
 */
package com.miratra.mdm.ui.screens.settings

data class PasswordPromptState(
    val isVisible: Boolean = false,
    val error: String? = null,
)
