/*
 * Draws the Play sign-in screen from PlayLoginViewModel's state and sends each user action back to
 * that view model. The body picks one branch in a fixed order: not configured, then signed in,
 * then exchanging, then the intro with an optional error card and the email form. The private
 * cards only draw and call back and keep no state of their own. The email text therefore lives in
 * the view model, and each keystroke goes through onEmailChanged.
 */
package com.miratra.mdm.ministore.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Shop
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.IntroCard
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileBlue

/**
 * Play sign-in of the mini store: not configured, email entry (or the device's account),
 * exchanging, or signed in with sign-out; a failed exchange shows its reason above the form.
 */
@Composable
fun PlayLoginScreen(
    onBack: () -> Unit,
    viewModel: PlayLoginViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen each time the view model publishes a new state.
    val state by viewModel.uiState.collectAsState()

    Scaffold(
        topBar = { BrandTopBar(title = stringResource(R.string.mini_store_play_login_title), onBack = onBack) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(ModernUi.screenPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The email is copied to a local val so it can be smart-cast to non-null in the branch
            // below. A property read through the delegated state cannot be smart-cast.
            val signedInEmail = state.signedInEmail
            // The order matters. When Play is not configured, neither a signed-in email nor an
            // exchange in progress is shown, and a signed-in email hides a running exchange.
            when {
                !state.configured -> NoticeCard(
                    text = stringResource(R.string.mini_store_play_not_configured),
                    tone = NoticeTone.WARNING,
                )
                signedInEmail != null -> SignedInCard(signedInEmail, onSignOut = viewModel::signOut)
                // While an exchange is running the form is hidden, and cancel is the only action
                // offered.
                state.exchanging -> ExchangingCard(onCancel = viewModel::cancel)
                else -> {
                    IntroCard(
                        title = stringResource(R.string.mini_store_play_not_signed_in),
                        description = stringResource(R.string.mini_store_play_sign_in),
                        icon = Icons.Default.Shop,
                        accentColor = tileBlue,
                    )
                    // errorRes is a string resource id. The retry hint becomes the card's title
                    // only after a failed exchange; other errors show with no title.
                    state.errorRes?.let { errorRes ->
                        NoticeCard(
                            text = stringResource(errorRes),
                            tone = NoticeTone.ERROR,
                            title = if (state.exchangeFailed) stringResource(R.string.mini_store_play_login_retry_hint) else null,
                        )
                    }
                    // The whole state and the view model are passed, so the form reads the email,
                    // the error and the device account and calls back directly.
                    EmailForm(state, viewModel)
                }
            }
        }
    }
}

@Composable
private fun SignedInCard(email: String, onSignOut: () -> Unit) {
    SoftCard(Modifier.fillMaxWidth(), elevation = 4.dp) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconChip(tileBlue, useGradient = true, content = `ComposableSingletons$PlayLoginScreenKt`.`lambda$_1765094912`)
                Column {
                    Text(
                        stringResource(R.string.mini_store_play_signed_in_as, email),
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Sign-out goes straight to the view model's signOut through onSignOut, with no
            // confirmation step.
            SecondaryButton(
                text = stringResource(R.string.mini_store_play_sign_out),
                onClick = onSignOut,
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = Icons.AutoMirrored.Filled.Logout,
            )
        }
    }
}

@Composable
private fun ExchangingCard(onCancel: () -> Unit) {
    SoftCard(Modifier.fillMaxWidth(), elevation = 4.dp) {
        Column(
            Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            `ComposableSingletons$PlayLoginScreenKt`.`lambda$1480152334`()
            // This button calls the view model's cancel through onCancel. It is drawn with the
            // shared button corner.
            OutlinedButton(
                onClick = onCancel,
                shape = RoundedCornerShape(ModernUi.buttonCorner),
                content = `ComposableSingletons$PlayLoginScreenKt`.`lambda$_869007647`,
            )
        }
    }
}

@Composable
private fun EmailForm(state: PlayLoginUiState, viewModel: PlayLoginViewModel) {
    // The hint is resolved here, outside the placeholder lambda, and the lambda captures it.
    val emailHint = stringResource(R.string.mini_store_play_login_email_hint)
    SoftCard(Modifier.fillMaxWidth(), elevation = 4.dp) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The field is controlled: its value is state.email, so typed text appears only once
            // the view model stores it. isError is true only for the invalid-email resource, so
            // other errors appear only in the notice card. The keyboard's Done action calls signIn
            // even when the email is blank, unlike the button.
            OutlinedTextField(
                value = state.email,
                onValueChange = viewModel::onEmailChanged,
                modifier = Modifier.fillMaxWidth(),
                label = `ComposableSingletons$PlayLoginScreenKt`.`lambda$735355288`,
                placeholder = { Text(emailHint) },
                isError = state.errorRes == R.string.mini_store_play_login_invalid_email,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { viewModel.signIn() }),
                shape = RoundedCornerShape(ModernUi.fieldCorner),
                colors = modernTextFieldColors(),
            )
            // The label switches to retry after a failed exchange. The button is enabled only when
            // the email has a non-blank character, so three spaces keep it disabled.
            PrimaryButton(
                text = stringResource(
                    if (state.exchangeFailed) R.string.mini_store_play_login_retry else R.string.mini_store_play_login_continue,
                ),
                onClick = viewModel::signIn,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.email.isNotBlank(),
            )
            // The device-account shortcut appears only when the state names an account. Its label
            // is the string resource, a space, then the account.
            state.deviceAccount?.let { account ->
                SecondaryButton(
                    text = stringResource(R.string.mini_store_play_login_continue_with_account) + " " + account,
                    onClick = viewModel::signInWithDeviceAccount,
                    modifier = Modifier.fillMaxWidth(),
                    leadingIcon = Icons.Default.AccountCircle,
                )
            }
        }
    }
}
