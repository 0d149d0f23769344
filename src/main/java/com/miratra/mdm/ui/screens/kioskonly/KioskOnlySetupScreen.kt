/*
 * Shows the kiosk-only setup screen. It warns about the mode, lists what the mode can and cannot
 * do, collects a password twice and hands submission to the view model. Field text, the error
 * message and the loading flag all come from the view model's `uiState`. Edits go back through its
 * change handlers, so typed text only appears after a new state is published. Masking and
 * keyboard-type toggles are local UI state. A one-shot completion event, collected once per
 * composition, triggers navigation onward. `ExplanationRow` builds each line of the two capability
 * lists.
 */
package com.miratra.mdm.ui.screens.kioskonly

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.ui.components.PasswordFieldTrailingIcons
import com.miratra.mdm.ui.components.passwordKeyboardType
import com.miratra.mdm.ui.components.rememberPasswordKeyboardNumeric
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.modernTextFieldColors
import kotlinx.coroutines.flow.collectLatest

/**
 * Screen entry point. The view model defaults to one provided by Hilt. `onNavigateBack` is wired
 * to the top bar's back action. `onSetupComplete` runs once for each emission of
 * `setupCompleteEvent`, not in response to any state change.
 */
@Composable
fun KioskOnlySetupScreen(
    viewModel: KioskOnlySetupViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit,
    onSetupComplete: () -> Unit
) {
    // Each new state from the view model recomposes the screen. Both text fields, the error card
    // and the button's loading look are driven only by this value.
    val uiState by viewModel.uiState.collectAsState()
    // Each field has its own masking flag, kept in this composition rather than in the view model.
    // Both start masked, so revealing one field leaves the other hidden.
    var passwordVisible by remember { mutableStateOf(false) }
    var confirmPasswordVisible by remember { mutableStateOf(false) }
    // A single numeric-keyboard flag is shared by both fields. Toggling it from either field's
    // trailing icons switches the keyboard type for both, keeping the password and its
    // confirmation typed the same way.
    var numericKeyboard by rememberPasswordKeyboardNumeric()

    // Keyed on `Unit`, so the collector starts once when the screen enters composition and is not
    // restarted on recomposition. `collectLatest` cancels an unfinished handler if a newer event
    // arrives.
    LaunchedEffect(Unit) {
        viewModel.setupCompleteEvent.collectLatest {
            onSetupComplete()
        }
    }

    // The modifier order matters. Scaffold insets are applied first so content clears the top bar.
    // `imePadding` then shrinks the area above the keyboard, and `verticalScroll` makes the rest
    // scrollable. The inner screen padding comes after the scroll, so it scrolls with the content.
    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.kiosk_only_setup_title),
                onBack = onNavigateBack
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
            // This warning notice is shown unconditionally, above the capability lists.
            NoticeCard(
                text = stringResource(R.string.kiosk_only_setup_notice),
                tone = NoticeTone.WARNING,
                title = stringResource(R.string.kiosk_only_notice_title),
                icon = Icons.Default.Warning
            )

            // The first row passes `isFirst = true` so no divider is drawn above it. Each later
            // row draws one, so this two-row group shows one divider.
            GroupCard(title = stringResource(R.string.kiosk_only_can_title)) {
                ExplanationRow(
                    labelRes = R.string.kiosk_only_can_kiosk,
                    icon = Icons.Default.CheckCircle,
                    tint = MaterialTheme.colorScheme.primary,
                    isFirst = true
                )
                ExplanationRow(
                    labelRes = R.string.kiosk_only_can_heartbeat,
                    icon = Icons.Default.CheckCircle,
                    tint = MaterialTheme.colorScheme.primary
                )
            }

            // The rows here use the error tint to mark features that are unavailable. With four
            // rows, the group shows three dividers.
            GroupCard(title = stringResource(R.string.kiosk_only_cannot_title)) {
                ExplanationRow(
                    labelRes = R.string.kiosk_only_cannot_pairing,
                    icon = Icons.Default.Close,
                    tint = MaterialTheme.colorScheme.error,
                    isFirst = true
                )
                ExplanationRow(
                    labelRes = R.string.kiosk_only_cannot_remote,
                    icon = Icons.Default.Close,
                    tint = MaterialTheme.colorScheme.error
                )
                ExplanationRow(
                    labelRes = R.string.kiosk_only_cannot_screenshots,
                    icon = Icons.Default.Close,
                    tint = MaterialTheme.colorScheme.error
                )
                ExplanationRow(
                    labelRes = R.string.kiosk_only_cannot_apps,
                    icon = Icons.Default.Close,
                    tint = MaterialTheme.colorScheme.error
                )
            }

            // This card holds a header with a lock chip and description, followed by the two
            // password fields.
            SoftCard(modifier = Modifier.fillMaxWidth(), elevation = 2.dp) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        IconChip(
                            background = MaterialTheme.colorScheme.primary,
                            size = 40.dp,
                            cornerRadius = 13.dp
                        ) {
                            // The content description is null because the adjacent title text
                            // already labels this section.
                            Icon(imageVector = Icons.Default.Lock, contentDescription = null)
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        Column {
                            Text(
                                text = stringResource(R.string.setup_password_label),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                                color = MaterialTheme.colorScheme.onSurface
                            )
                            Text(
                                text = stringResource(R.string.kiosk_only_setup_password_description),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(14.dp))

                    // The displayed value comes from `uiState.passwordValue`, and edits go to
                    // `onPasswordChanged`. Any non-null `errorResId` marks this field as
                    // erroneous, whichever check produced it. The keyboard type follows the shared
                    // numeric flag. The trailing toggles are disabled while `isLoading` is true,
                    // but the field itself stays editable.
                    OutlinedTextField(
                        value = uiState.passwordValue,
                        onValueChange = viewModel::onPasswordChanged,
                        label = { Text(stringResource(R.string.setup_password_hint)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(ModernUi.fieldCorner),
                        isError = uiState.errorResId != null,
                        visualTransformation = if (passwordVisible) {
                            // When revealed, no transformation is applied and the text is shown as
                            // typed. When hidden, each character is masked.
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = passwordKeyboardType(numericKeyboard)
                        ),
                        trailingIcon = {
                            PasswordFieldTrailingIcons(
                                numeric = numericKeyboard,
                                onNumericChange = { numericKeyboard = it },
                                passwordVisible = passwordVisible,
                                onPasswordVisibleChange = { passwordVisible = it },
                                enabled = !uiState.isLoading
                            )
                        },
                        colors = modernTextFieldColors()
                    )

                    Spacer(modifier = Modifier.height(10.dp))

                    // This confirmation field mirrors the password field. It reads
                    // `confirmPasswordValue`, reports to `onConfirmPasswordChanged` and uses its
                    // own visibility flag. It shares the numeric keyboard flag and the same error
                    // condition, so both fields turn red together.
                    OutlinedTextField(
                        value = uiState.confirmPasswordValue,
                        onValueChange = viewModel::onConfirmPasswordChanged,
                        label = { Text(stringResource(R.string.setup_password_confirm_hint)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        shape = RoundedCornerShape(ModernUi.fieldCorner),
                        isError = uiState.errorResId != null,
                        visualTransformation = if (confirmPasswordVisible) {
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = passwordKeyboardType(numericKeyboard)
                        ),
                        trailingIcon = {
                            PasswordFieldTrailingIcons(
                                numeric = numericKeyboard,
                                onNumericChange = { numericKeyboard = it },
                                passwordVisible = confirmPasswordVisible,
                                onPasswordVisibleChange = { confirmPasswordVisible = it },
                                enabled = !uiState.isLoading
                            )
                        },
                        colors = modernTextFieldColors()
                    )
                }
            }

            // The error card appears only while `errorResId` is non-null. The id is resolved
            // through `stringResource` at composition time, so the message text follows the
            // current resources.
            uiState.errorResId?.let { errorRes ->
                NoticeCard(
                    text = stringResource(errorRes),
                    tone = NoticeTone.ERROR
                )
            }

            // A click calls `viewModel.submit` with no arguments. The view model works from its
            // own stored field values, not from anything passed here. `isLoading` controls the
            // button's loading presentation.
            PrimaryButton(
                text = stringResource(R.string.kiosk_only_setup_confirm),
                onClick = viewModel::submit,
                isLoading = uiState.isLoading,
                icon = Icons.Default.CheckCircle,
                modifier = Modifier.fillMaxWidth()
            )
        }
    }
}

/**
 * Renders one line of a capability group. `labelRes` is a string resource id, and `icon` and
 * `tint` set the chip's glyph and accent colour. `isFirst` only controls whether a divider is
 * drawn above the row.
 */
@Composable
internal fun ExplanationRow(
    labelRes: Int,
    icon: ImageVector,
    tint: Color,
    isFirst: Boolean = false
) {
    // Every row except the first in a group is separated by a divider.
    if (!isFirst) {
        RowDivider()
    }
    // The tinted chip style uses `tint` as its accent, which gives the green-check and red-cross
    // look of the two groups.
    ListRow(
        title = stringResource(labelRes),
        leadingIcon = icon,
        accentColor = tint,
        chipStyle = ChipStyle.TINTED
    )
}
