/*
 * Shows the first-run setup form and keeps no form data of its own: every field, the chosen
 * removal policy, the error and the loading flag come from the SetupViewModel state. Each edit,
 * policy tap or button press becomes a SetupEvent sent to onEvent, and the view model sends back a
 * new state that redraws the screen. Completion arrives on a separate event stream, which a
 * one-time effect passes to onSetupComplete. SetupPasswordField draws both password inputs, which
 * share one keyboard-type flag but each have their own show-password toggle. While a submit is
 * running, every input is disabled.
 */
package com.miratra.mdm.ui.screens.setup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.removal.RemovalPolicyOption
import com.miratra.mdm.ui.components.PasswordFieldTrailingIcons
import com.miratra.mdm.ui.components.passwordKeyboardType
import com.miratra.mdm.ui.components.rememberPasswordKeyboardNumeric
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.modernTextFieldColors

/**
 * First-run setup: the admin password and its confirmation, then the removal policy (free, or a
 * paid amount with its warning), then the start button. [onSetupComplete] runs on each completion
 * event of the view model.
 */
@Composable
fun SetupScreen(
    viewModel: SetupViewModel = hiltViewModel(),
    onSetupComplete: () -> Unit
) {
    // Each new state from the view model causes a redraw, so text fields only change once
    // PasswordChanged or ConfirmPasswordChanged has gone through onEvent and come back in the
    // state.
    val uiState by viewModel.uiState.collectAsState()
    // One keyboard flag for both fields, as on the kiosk-only setup.
    val numericKeyboard = rememberPasswordKeyboardNumeric()

    // With a Unit key, this effect starts once when the screen enters composition and is not
    // restarted on redraws. The view model's channel is buffered, so a completion sent before
    // collection starts, such as the one sent from init when setup is already done, still reaches
    // this collector.
    LaunchedEffect(Unit) {
        // Calls onSetupComplete once for every Unit received, for as long as the screen stays in
        // composition.
        viewModel.setupCompleteEvent.collect { onSetupComplete() }
    }

    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.setup_title),
                subtitle = stringResource(R.string.setup_description)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(ModernUi.screenPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            GroupCard(title = stringResource(R.string.setup_password_label)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Any error marks both fields, whether the password is too short, the two
                    // don't match or saving failed, because isError only checks that errorResId is
                    // set.
                    SetupPasswordField(
                        value = uiState.passwordValue,
                        onValueChange = { viewModel.onEvent(SetupEvent.PasswordChanged(it)) },
                        labelRes = R.string.setup_password_hint,
                        numericKeyboard = numericKeyboard,
                        isError = uiState.errorResId != null,
                        enabled = !uiState.isLoading
                    )
                    // Edits here send ConfirmPasswordChanged, which also clears the current error,
                    // so the red state on both fields goes away after one keystroke.
                    SetupPasswordField(
                        value = uiState.confirmPasswordValue,
                        onValueChange = { viewModel.onEvent(SetupEvent.ConfirmPasswordChanged(it)) },
                        labelRes = R.string.setup_confirm_password_label,
                        numericKeyboard = numericKeyboard,
                        isError = uiState.errorResId != null,
                        enabled = !uiState.isLoading
                    )
                }
            }

            GroupCard(title = stringResource(R.string.setup_removal_policy_title)) {
                Text(
                    text = stringResource(R.string.setup_removal_policy_description),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp)
                )
                // Builds one row per RemovalPolicyOption constant, in declaration order, and marks
                // as selected the one equal to uiState.removalPolicy.
                RemovalPolicyOption.values().forEach { option ->
                    val selected = uiState.removalPolicy == option
                    // The whole row is the click target and is announced as a radio button, so
                    // tapping the label also sends RemovalPolicyChanged.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = selected,
                                enabled = !uiState.isLoading,
                                role = Role.RadioButton,
                                onClick = { viewModel.onEvent(SetupEvent.RemovalPolicyChanged(option)) }
                            )
                            .padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The null onClick leaves click handling to the row's selectable, so one
                        // tap creates one event rather than two.
                        RadioButton(selected = selected, onClick = null, enabled = !uiState.isLoading)
                        // Any option other than FREE shows its amount divided by 100; an option
                        // with amountAgorot 5000 appears as 50.
                        Text(
                            text = if (option == RemovalPolicyOption.FREE) {
                                stringResource(R.string.setup_removal_free)
                            } else {
                                // The amount is shown in shekels.
                                stringResource(R.string.setup_removal_paid, option.amountAgorot / 100)
                            },
                            modifier = Modifier.padding(vertical = 12.dp)
                        )
                    }
                }
            }

            // Appears as soon as a non-free option is selected, because it reads the same state as
            // the radio rows.
            if (uiState.removalPolicy != RemovalPolicyOption.FREE) {
                NoticeCard(
                    text = stringResource(R.string.setup_removal_paid_warning),
                    tone = NoticeTone.WARNING,
                    icon = Icons.Default.Warning
                )
            }

            // Shown only while errorResId is set. The view model sets it on a failed check or a
            // failed save, and any edit clears it.
            uiState.errorResId?.let { errorRes ->
                NoticeCard(text = stringResource(errorRes), tone = NoticeTone.ERROR)
            }

            // While loading, the button is disabled and shows progress; the view model also
            // ignores a Submit that arrives during loading.
            PrimaryButton(
                text = stringResource(R.string.setup_button_start),
                onClick = { viewModel.onEvent(SetupEvent.Submit) },
                isLoading = uiState.isLoading,
                enabled = !uiState.isLoading,
                icon = Icons.Default.CheckCircle,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/** A masked password field with the keyboard and visibility toggles; visibility is per field. */
@Composable
private fun SetupPasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    labelRes: Int,
    numericKeyboard: MutableState<Boolean>,
    isError: Boolean,
    enabled: Boolean
) {
    // This flag is remembered per call site, so each field shows or hides its own text and starts
    // out masked.
    var visible by remember { mutableStateOf(false) }
    // The keyboard type comes from the shared numericKeyboard state, so switching it in one field
    // also switches the other field's keyboard.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(labelRes)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        enabled = enabled,
        shape = RoundedCornerShape(ModernUi.fieldCorner),
        isError = isError,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = passwordKeyboardType(numericKeyboard.value)),
        trailingIcon = {
            PasswordFieldTrailingIcons(
                numeric = numericKeyboard.value,
                onNumericChange = { numericKeyboard.value = it },
                passwordVisible = visible,
                onPasswordVisibleChange = { visible = it },
                enabled = enabled
            )
        },
        colors = modernTextFieldColors()
    )
}
