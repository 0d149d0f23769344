/*
 * Runs a three-step password reset inside one dialog and picks what to show from the step field of
 * the view model's collected UI state. The first step shows the device fingerprint with a copy
 * button and takes a reset code. The second takes a new password and its confirmation, and the
 * third reports completion. Every edit, submit and cancel is forwarded to the view model, which
 * owns the step, the busy flag and the error message; this composable only reads that state back.
 * Leaving during the second step also notifies the model through onCancelReset, and the last step
 * hands control back through onFinished.
 */
package com.miratra.mdm.mastercode.ui

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.components.PasswordKeyboardIconButton
import com.miratra.mdm.ui.components.passwordKeyboardType
import com.miratra.mdm.ui.components.rememberPasswordKeyboardNumeric
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.modernTextFieldColors

/**
 * Renders the dialog for the current step. onDismiss closes it during the first two steps, and
 * onFinished closes it only after the reset is done. The model defaults to the Hilt-provided
 * instance, so callers normally pass just the two callbacks.
 */
@Composable
fun PasswordResetDialog(
    onDismiss: () -> Unit,
    onFinished: () -> Unit,
    model: PasswordResetViewModel = hiltViewModel(),
) {
    // collectAsState recomposes this function on each new emission, so a change to the step, busy
    // flag, code or message redraws the matching dialog.
    val state by model.uiState.collectAsState()
    // Context and clipboard are captured during composition because the copy button's click
    // handler runs outside it and cannot read composition locals.
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Both password fields in the second step share this one flag, so switching the keyboard from
    // either field's icon switches it for both.
    var showKeyboard by rememberPasswordKeyboardNumeric()
    // Built once here and passed to all three text fields so their corners match.
    val fieldShape = RoundedCornerShape(ModernUi.fieldCorner)

    // Resolved during composition because stringResource is composable; the click handler later
    // just reuses this cached text for the toast.
    val copiedMessage = stringResource(R.string.password_reset_id_copied)
    // Remembered with model and onDismiss as keys, so the same lambda is reused across
    // recompositions and rebuilt only when either of them changes.
    val handleCancel = remember(model, onDismiss) {
        {
            // The model is notified before the caller closes the dialog. This pair is used only in
            // the new-password step; the code step calls onDismiss alone.
            model.onCancelReset()
            onDismiss()
        }
    }

    // Only one dialog is shown at a time. When the model moves to another step, the next
    // recomposition replaces the current dialog.
    when (state.step) {
        // Step 1 – enter the reset code
        PasswordResetStep.CODE -> {
            // Outside taps and back presses are ignored while busy, and Cancel is disabled then
            // too, so the dialog cannot close mid-request. Confirm is enabled only when not busy
            // and the code has a non-whitespace character, so a code of three spaces keeps it off.
            ModernDialog(
                onDismissRequest = { if (!state.isBusy) onDismiss() },
                title = stringResource(R.string.password_reset_title),
                icon = Icons.Default.LockReset,
                message = stringResource(R.string.password_reset_message),
                content = {
                    // Device fingerprint with a copy button
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.surfaceContainerLow,
                    ) {
                        Row(
                            modifier = Modifier.padding(start = 14.dp, end = 4.dp, top = 8.dp, bottom = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The weight gives the text column all width left after the spacer and
                            // copy button. A long fingerprint therefore wraps instead of pushing
                            // the button out of the row.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    stringResource(R.string.password_reset_fingerprint_label),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                                Text(
                                    state.fingerprint,
                                    style = MaterialTheme.typography.titleMedium,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace,
                                    color = MaterialTheme.colorScheme.onSurface,
                                )
                            }
                            Spacer(Modifier.width(6.dp))
                            // The click reads state.fingerprint at tap time, copies it as plain
                            // text and shows the cached toast. The button is disabled while the
                            // fingerprint is empty, so an empty string is never copied.
                            IconButton(
                                onClick = {
                                    val fingerprint = state.fingerprint
                                    clipboard.setText(AnnotatedString(fingerprint))
                                    Toast.makeText(context, copiedMessage, Toast.LENGTH_SHORT).show()
                                },
                                enabled = state.fingerprint.isNotEmpty(),
                            ) {
                                Icon(
                                    Icons.Default.ContentCopy,
                                    contentDescription = stringResource(R.string.password_reset_copy_fingerprint),
                                    modifier = Modifier.size(20.dp),
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    RemovalCodeNotice()
                    Spacer(Modifier.height(14.dp))
                    OutlinedTextField(
                        value = state.code,
                        onValueChange = model::onCodeChanged,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isBusy,
                        label = { Text(stringResource(R.string.password_reset_code_label)) },
                        maxLines = 4,
                        minLines = 3,
                        shape = fieldShape,
                        colors = modernTextFieldColors(),
                    )
                    state.messageRes?.let { errorId ->
                        Spacer(Modifier.height(8.dp))
                        // Shown only while messageRes is non-null. The model decides when it is
                        // set and cleared.
                        Text(
                            stringResource(errorId),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                },
                primaryAction = DialogAction(
                    text = stringResource(R.string.password_reset_confirm_code),
                    enabled = !state.isBusy && state.code.isNotBlank(),
                    onClick = model::onSubmitCode,
                ),
                secondaryAction = DialogAction(
                    text = stringResource(R.string.dialog_button_cancel),
                    enabled = !state.isBusy,
                    onClick = onDismiss,
                ),
            )
        }

        // Step 2 – choose the new password
        PasswordResetStep.NEW_PASSWORD -> {
            // Dismiss and Cancel both go through handleCancel and are blocked while busy. Save
            // depends only on the busy flag, and this composable checks neither field, so empty or
            // mismatched entries still reach onSubmitNewPassword. Any error comes back through
            // messageRes.
            ModernDialog(
                onDismissRequest = { if (!state.isBusy) handleCancel() },
                title = stringResource(R.string.password_reset_new_title),
                icon = Icons.Default.LockReset,
                message = stringResource(R.string.password_reset_new_message),
                content = {
                    OutlinedTextField(
                        value = state.newPassword,
                        onValueChange = model::onNewPasswordChanged,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isBusy,
                        label = { Text(stringResource(R.string.change_password_new_label)) },
                        trailingIcon = {
                            PasswordKeyboardIconButton(
                                numeric = showKeyboard,
                                onNumericChange = { showKeyboard = it },
                                enabled = !state.isBusy,
                            )
                        },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = passwordKeyboardType(showKeyboard)),
                        singleLine = true,
                        shape = fieldShape,
                        colors = modernTextFieldColors(),
                    )
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(
                        value = state.confirmPassword,
                        onValueChange = model::onConfirmPasswordChanged,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isBusy,
                        label = { Text(stringResource(R.string.change_password_confirm_label)) },
                        trailingIcon = {
                            PasswordKeyboardIconButton(
                                numeric = showKeyboard,
                                onNumericChange = { showKeyboard = it },
                                enabled = !state.isBusy,
                            )
                        },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = passwordKeyboardType(showKeyboard)),
                        singleLine = true,
                        shape = fieldShape,
                        colors = modernTextFieldColors(),
                    )
                    state.messageRes?.let { errorId ->
                        Spacer(Modifier.height(8.dp))
                        // This is the same error slot as in the code step. It and the spacer above
                        // it appear only while messageRes is non-null, so no gap is left when
                        // there is no message.
                        Text(
                            stringResource(errorId),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                },
                primaryAction = DialogAction(
                    text = stringResource(R.string.change_password_button_save),
                    enabled = !state.isBusy,
                    onClick = model::onSubmitNewPassword,
                ),
                secondaryAction = DialogAction(
                    text = stringResource(R.string.dialog_button_cancel),
                    enabled = !state.isBusy,
                    onClick = handleCancel,
                ),
            )
        }

        // Step 3 – reset complete
        PasswordResetStep.DONE -> {
            // Dismiss and the single confirm button both call onFinished with no busy check.
            // onCancelReset is not called here, and there is no cancel button.
            ModernDialog(
                onDismissRequest = onFinished,
                title = stringResource(R.string.password_reset_done_title),
                icon = Icons.Default.CheckCircle,
                message = stringResource(R.string.password_reset_done_message),
                primaryAction = DialogAction(
                    text = stringResource(R.string.dialog_button_confirm),
                    onClick = onFinished,
                ),
            )
        }
    }
}

/**
 * Draws the password_reset_no_removal_code text as a warning banner. The code step places it
 * between the fingerprint card and the code field.
 */
@Composable
private fun RemovalCodeNotice() {
    // Clip comes before background so the error-container fill takes the rounded corners. Padding
    // comes after the background, so it insets the content inside the fill. Top alignment keeps
    // the icon beside the first line when the text wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(MaterialTheme.colorScheme.errorContainer)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A null content description marks the icon as decorative, so accessibility services
        // announce only the text beside it.
        Icon(
            Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.error,
        )
        Spacer(Modifier.width(8.dp))
        // As the last unweighted child, the text is measured with the width left after the 18 dp
        // icon and 8 dp spacer. Long text therefore wraps inside the banner.
        Text(
            stringResource(R.string.password_reset_no_removal_code),
            style = MaterialTheme.typography.bodySmall,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onErrorContainer,
        )
    }
}
