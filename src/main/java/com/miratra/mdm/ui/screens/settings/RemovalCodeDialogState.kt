/*
 * State for a code-entry dialog: visibility, typed code, pending action, submitting flag and error
 * text, defaulting to hidden, empty and idle.
 */
package com.miratra.mdm.ui.screens.settings

import com.miratra.mdm.removal.RemovalAction

data class RemovalCodeDialogState(
    val isVisible: Boolean = false,
    val code: String = "",
    val action: RemovalAction? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
)
