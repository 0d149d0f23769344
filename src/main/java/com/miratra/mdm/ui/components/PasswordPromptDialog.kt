/*
 * Shows a modal password prompt and passes the typed text to the caller's onConfirm. It can also
 * offer a donation unlock path that reports through that same callback. PasswordPromptDialog keeps
 * the typed text, the visibility toggle and the keyboard mode as state remembered across
 * recompositions. The confirm button, the keyboard Done key and the donation flow all end in
 * onConfirm. The enabled flag gates input, confirmation and dismissal, and while it is false the
 * confirm button shows a spinner instead of its label.
 */
package com.miratra.mdm.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.security.DonationUnlock
import com.miratra.mdm.ui.screens.dashboard.donation.DonationFlow
import com.miratra.mdm.ui.screens.dashboard.donation.DonationViewModel
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.ModernUi

/**
 * A non-null errorMessage both marks the field as an error and adds the warning row under it.
 * Passing null for onSecretReset turns the hidden reset gesture on the lock icon off.
 */
@Composable
fun PasswordPromptDialog(
    errorMessage: String?,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit,
    enabled: Boolean = true,
    onSecretReset: (() -> Unit)? = null
) {
    // Held with remember rather than rememberSaveable, so the typed text survives recomposition
    // but is lost if the composition is recreated.
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    // Delegated with by, so rememberPasswordKeyboardNumeric must return a readable and writable
    // state. Writing isNumericKeyboard changes the keyboard type requested below.
    var isNumericKeyboard by rememberPasswordKeyboardNumeric()

    // Shared by the confirm button and the keyboard Done action. The guard is repeated here
    // because Done still fires when the button would be disabled. For example, pressing Done with
    // an empty field calls nothing.
    val confirmAction: () -> Unit = {
        if (enabled && password.isNotEmpty()) {
            onConfirm(password)
        }
    }
    // The context is read during composition so it can be passed to DonationUnlock.isEnabled
    // below.
    val context = LocalContext.current
    // Remembered without a key, so the flag is read once when the dialog enters composition. A
    // later change is not seen until the dialog is shown again.
    val donationUnlockEnabled = remember { DonationUnlock.isEnabled(context) }
    // Back presses and outside taps go through this wrapper, so they are ignored while enabled is
    // false.
    val dismissAction: () -> Unit = { if (enabled) onDismiss() }

    ModernDialogFrame(
        onDismissRequest = dismissAction,
        icon = {
            val secretGestureEnabled = enabled && onSecretReset != null
            IconChip(
                background = MaterialTheme.colorScheme.primary,
                modifier = Modifier.secretResetGesture(secretGestureEnabled) { onSecretReset?.invoke() },
                size = 54.dp,
                filled = true
            ) {
                // Decorative only, so it has no content description.
                Icon(Icons.Default.Lock, contentDescription = null)
            }
        },
        title = { Text(stringResource(R.string.dialog_title_enter_password)) },
        content = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.dialog_description_enter_password),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(modifier = Modifier.height(18.dp))

                // Password Field
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(stringResource(R.string.label_password)) },
                    enabled = enabled,
                    trailingIcon = {
                        PasswordFieldTrailingIcons(
                            numeric = isNumericKeyboard,
                            onNumericChange = { isNumericKeyboard = it },
                            passwordVisible = passwordVisible,
                            onPasswordVisibleChange = { passwordVisible = it },
                            enabled = enabled
                        )
                    },
                    singleLine = true,
                    shape = RoundedCornerShape(ModernUi.fieldCorner),
                    visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = passwordKeyboardType(isNumericKeyboard),
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = { confirmAction() }),
                    isError = errorMessage != null,
                    modifier = Modifier.fillMaxWidth(),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                        unfocusedContainerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                        unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant
                    )
                )

                // Shown under the same condition as isError above, so the red field outline and
                // the message always appear together.
                if (errorMessage != null) {
                    Spacer(modifier = Modifier.height(10.dp))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                        Icon(Icons.Default.Warning, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            text = errorMessage,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }

                // The donation button receives onConfirm directly, not confirmAction. Its unlock
                // string therefore reaches the caller without the non-empty check and without the
                // typed password.
                if (donationUnlockEnabled) {
                    Spacer(modifier = Modifier.height(8.dp))
                    DonationUnlockButton(
                        enabled = enabled,
                        onUnlocked = onConfirm
                    )
                }
            }
        },
        primaryAction = {
            DialogPrimaryButton(
                onClick = confirmAction,
                enabled = enabled && password.isNotEmpty()
            ) {
                // While enabled is false the label is replaced by a small spinner sized to fit
                // inside the button.
                if (enabled) {
                    Text(
                        text = stringResource(R.string.dialog_button_confirm),
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = MaterialTheme.colorScheme.onPrimary,
                        strokeWidth = 2.dp
                    )
                }
            }
        },
        secondaryAction = {
            DialogSecondaryButton(
                onClick = onDismiss,
                enabled = enabled
            ) {
                // The cancel button calls onDismiss directly. It relies on its own enabled
                // argument, not on dismissAction, to block dismissal while disabled.
                Text(stringResource(R.string.dialog_button_cancel))
            }
        }
    )
}

/**
 * The text button asks the view model to open the unlock flow. DonationFlow then renders that flow
 * and passes the resulting string to onUnlocked.
 */
@Composable
private fun DonationUnlockButton(
    enabled: Boolean,
    onUnlocked: (String) -> Unit
) {
    // The explicit key keeps this instance separate from any unkeyed DonationViewModel in the same
    // ViewModel store owner.
    val viewModel: DonationViewModel = hiltViewModel(key = "donation_unlock")
    TextButton(
        onClick = viewModel::openUnlock,
        enabled = enabled
    ) {
        Text(stringResource(R.string.donation_unlock_button))
    }
    // Composed on every pass next to the button, even before openUnlock is called. Anything it
    // shows therefore depends on the view model's state, not on this composable.
    DonationFlow(
        viewModel = viewModel,
        onUnlock = onUnlocked
    )
}
