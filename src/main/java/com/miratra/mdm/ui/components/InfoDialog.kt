/*
 * Shows a single-message dialog through ModernDialog. It switches between a warning icon with the
 * error color when destructive and an info icon with the primary color otherwise.
 */
package com.miratra.mdm.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.miratra.mdm.R

@Composable
fun InfoDialog(
    title: String,
    message: String,
    onDismiss: () -> Unit,
    onConfirm: (() -> Unit)? = null,
    destructive: Boolean = false
) {
    val icon = if (destructive) Icons.Filled.Warning else Icons.Filled.Info
    // The tint is read from the current MaterialTheme, so it follows whichever color scheme the
    // surrounding theme provides.
    val tint =
        if (destructive) MaterialTheme.colorScheme.error
        else MaterialTheme.colorScheme.primary

    ModernDialog(
        onDismissRequest = onDismiss,
        title = title,
        icon = icon,
        iconColor = tint,
        message = message,
        // Without a confirm handler the confirm button just dismisses the dialog
        primaryAction = DialogAction(
            text = stringResource(R.string.dialog_button_confirm),
            destructive = destructive,
            onClick = onConfirm ?: onDismiss
        ),
        // A cancel button is only shown when there is a separate confirm handler
        secondaryAction = onConfirm?.let {
            // The cancel button keeps the default enabled and non-destructive styling, so only the
            // confirm button is styled as destructive.
            DialogAction(
                text = stringResource(R.string.dialog_button_cancel),
                onClick = onDismiss
            )
        }
    )
}
