/*
 * Draws a password change form whose three masked fields, error row and save button all read from
 * one state snapshot collected from ChangePasswordViewModel. Each keystroke goes to the view
 * model's change handlers, and the screen redraws from the new uiState. One-time events such as
 * navigating back or showing a message arrive on a separate sideEffect flow, collected in a
 * LaunchedEffect. The title carries the secretResetGesture modifier, which opens
 * PasswordResetDialog, and a finished reset also leaves the screen. SecretTitleTopBar paints the
 * branded header and applies the caller's modifier to the title text only.
 */
package com.miratra.mdm.ui.screens.changepassword

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.mastercode.ui.PasswordResetDialog
import com.miratra.mdm.ui.components.PasswordFieldTrailingIcons
import com.miratra.mdm.ui.components.passwordKeyboardType
import com.miratra.mdm.ui.components.rememberPasswordKeyboardNumeric
import com.miratra.mdm.ui.components.secretResetGesture
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.modernTextFieldColors
import kotlinx.coroutines.flow.collectLatest

/**
 * The view model defaults to the Hilt instance. onNavigateBack is reached from three places: the
 * NavigateBack side effect, the back arrow, and a finished reset dialog.
 */
@Composable
fun ChangePasswordScreen(
    viewModel: ChangePasswordViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit
) {
    // Every field, the error row and the button read from this single state, so any new state from
    // the view model recomposes the whole form at once.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The visibility flags and the dialog flag live only in the composition, not in the view
    // model. Because they use remember rather than rememberSaveable, they reset to false on a
    // configuration change.
    var showOldPassword by remember { mutableStateOf(false) }
    var showNewPassword by remember { mutableStateOf(false) }
    var showConfirmPassword by remember { mutableStateOf(false) }
    var showResetDialog by remember { mutableStateOf(false) }
    // There is one shared value for all three fields, so switching the keyboard type from any
    // field's trailing icon switches it for the other two as well.
    val numericKeyboard = rememberPasswordKeyboardNumeric()

    // The Unit key starts the collection once, when the screen enters composition, and ends it
    // when the screen leaves. collectLatest cancels a handler that is still running if a newer
    // effect arrives.
    LaunchedEffect(Unit) {
        viewModel.sideEffect.collectLatest { sideEffect ->
            when (sideEffect) {
                is ChangePasswordSideEffect.NavigateBack -> onNavigateBack()
                is ChangePasswordSideEffect.ShowSnackbar -> {
                    // The message is resolved from its resource id through the composition's
                    // context and shown as a short Toast.
                    Toast.makeText(context, context.getString(sideEffect.messageResId), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // The scaffold padding is applied before verticalScroll, so scrolled content stays below the
    // top bar. The second padding is inside the scroll, so the screen margin scrolls with the
    // card.
    Scaffold(
        topBar = {
            SecretTitleTopBar(
                title = stringResource(R.string.change_password_title),
                modifier = Modifier.secretResetGesture(!uiState.isLoading) { showResetDialog = true },
                onNavigateBack = onNavigateBack
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(ModernUi.screenPadding)
        ) {
            SoftCard(modifier = Modifier.fillMaxWidth(), elevation = 4.dp) {
                Column(modifier = Modifier.fillMaxWidth().padding(18.dp)) {
                    // Each field passes a method reference to the view model, so no text is kept
                    // locally. The trailing icons are disabled while isLoading is true, but the
                    // text itself stays editable.
                    OutlinedTextField(
                        value = uiState.oldPassword,
                        onValueChange = viewModel::onOldPasswordChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.change_password_label_old)) },
                        trailingIcon = {
                            PasswordFieldTrailingIcons(
                                numeric = numericKeyboard.value,
                                onNumericChange = { numericKeyboard.value = it },
                                passwordVisible = showOldPassword,
                                onPasswordVisibleChange = { showOldPassword = it },
                                enabled = !uiState.isLoading
                            )
                        },
                        isError = uiState.errorResId != null,
                        visualTransformation = if (showOldPassword) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = passwordKeyboardType(numericKeyboard.value)),
                        singleLine = true,
                        shape = RoundedCornerShape(ModernUi.fieldCorner),
                        colors = modernTextFieldColors()
                    )
                    // This 12 dp gap also separates the new and confirm fields, so the three
                    // fields are evenly spaced.
                    Spacer(modifier = Modifier.height(12.dp))
                    // isError comes from the same single errorResId as the other fields, so a
                    // message marks all three fields red rather than pointing at one.
                    OutlinedTextField(
                        value = uiState.newPassword,
                        onValueChange = viewModel::onNewPasswordChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.change_password_label_new)) },
                        trailingIcon = {
                            PasswordFieldTrailingIcons(
                                numeric = numericKeyboard.value,
                                onNumericChange = { numericKeyboard.value = it },
                                passwordVisible = showNewPassword,
                                onPasswordVisibleChange = { showNewPassword = it },
                                enabled = !uiState.isLoading
                            )
                        },
                        isError = uiState.errorResId != null,
                        visualTransformation = if (showNewPassword) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = passwordKeyboardType(numericKeyboard.value)),
                        singleLine = true,
                        shape = RoundedCornerShape(ModernUi.fieldCorner),
                        colors = modernTextFieldColors()
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // The visibility toggle here is independent of the other two fields, so
                    // revealing this field leaves the others masked.
                    OutlinedTextField(
                        value = uiState.confirmNewPassword,
                        onValueChange = viewModel::onConfirmNewPasswordChanged,
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.change_password_label_confirm)) },
                        trailingIcon = {
                            PasswordFieldTrailingIcons(
                                numeric = numericKeyboard.value,
                                onNumericChange = { numericKeyboard.value = it },
                                passwordVisible = showConfirmPassword,
                                onPasswordVisibleChange = { showConfirmPassword = it },
                                enabled = !uiState.isLoading
                            )
                        },
                        isError = uiState.errorResId != null,
                        visualTransformation = if (showConfirmPassword) VisualTransformation.None else PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = passwordKeyboardType(numericKeyboard.value)),
                        singleLine = true,
                        shape = RoundedCornerShape(ModernUi.fieldCorner),
                        colors = modernTextFieldColors()
                    )
                    // The warning row is composed only while errorResId is non-null. Clearing it
                    // in the view model removes both the row and its spacer.
                    uiState.errorResId?.let { errorResId ->
                        Spacer(modifier = Modifier.height(10.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A null content description marks the icon as decorative, because the
                            // text beside it carries the message.
                            Icon(Icons.Default.Warning, null, modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(stringResource(errorResId), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                    // This gap is constant, so the button shifts down by the error row's height
                    // whenever an error appears.
                    Spacer(modifier = Modifier.height(20.dp))
                    // While loading, the button is disabled and gets the same flag as isLoading,
                    // which stops repeated saves from this button.
                    PrimaryButton(
                        text = stringResource(R.string.change_password_button_save),
                        onClick = viewModel::onSaveClicked,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !uiState.isLoading,
                        isLoading = uiState.isLoading
                    )
                }
            }
        }
    }
    // The dialog is placed outside the Scaffold, so it sits above the whole screen. onDismiss only
    // hides it, while onFinished hides it and also leaves the screen.
    if (showResetDialog) {
        PasswordResetDialog(
            onDismiss = { showResetDialog = false },
            onFinished = {
                showResetDialog = false
                onNavigateBack()
            }
        )
    }
}

/**
 * The opt-in is required because TopAppBar is marked experimental in Material3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SecretTitleTopBar(
    title: String,
    modifier: Modifier,
    onNavigateBack: () -> Unit
) {
    // Clipping comes before background, so the brand brush is drawn with rounded bottom corners.
    // The bottom padding comes after background, so the painted area reaches 8 dp below the bar.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(bottomStart = ModernUi.heroCorner, bottomEnd = ModernUi.heroCorner))
            .background(ModernUi.brandBrush)
            .padding(bottom = 8.dp)
    ) {
        // The transparent container lets the parent Column's brush show through, and the white
        // content colors are set to contrast with that brush.
        TopAppBar(
            title = {
                Text(
                    title,
                    modifier = modifier,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleLarge
                )
            },
            navigationIcon = {
                IconButton(onClick = onNavigateBack) {
                    // The icon has no content description, so a screen reader gets no label for
                    // the back button.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Color.Transparent,
                navigationIconContentColor = Color.White,
                titleContentColor = Color.White,
                actionIconContentColor = Color.White
            )
        )
    }
}
