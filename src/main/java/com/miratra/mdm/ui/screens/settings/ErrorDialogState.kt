/*
 * Immutable state for an error dialog, hidden with blank text by default.
 */
package com.miratra.mdm.ui.screens.settings

data class ErrorDialogState(
    val isVisible: Boolean = false,
    val title: String = "",
    val message: String = "",
)
