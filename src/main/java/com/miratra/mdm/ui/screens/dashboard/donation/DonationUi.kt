/*
 * Compose dialogs for each step of a donation: amount entry, the payment page, waiting for the
 * server to confirm, thanks, pending and declined. The form reads a DonationUiState and reports
 * edits, suggestion taps, submit and dismiss through callbacks, so it keeps no state of its own.
 * Unlock mode is signalled by a non-null unlockAmountShekels and fixes the amount. isStarting
 * locks the form while a payment is being started. The checkout dialog passes the session's URL to
 * HardenedCheckoutDialog only when DonationPaymentUrlPolicy accepts it as a first page, and
 * reports closing or a return outcome to the caller.
 */
package com.miratra.mdm.ui.screens.dashboard.donation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.miratra.mdm.R
import com.miratra.mdm.donation.DonationAmountRange
import com.miratra.mdm.donation.DonationPaymentUrlPolicy
import com.miratra.mdm.donation.DonationSession
import com.miratra.mdm.ui.components.DialogAction
import com.miratra.mdm.ui.components.DialogPrimaryButton
import com.miratra.mdm.ui.components.ModernDialog
import com.miratra.mdm.ui.components.ModernDialogFrame
import com.miratra.mdm.ui.components.checkout.CheckoutLoad
import com.miratra.mdm.ui.components.checkout.CheckoutReturnOutcome
import com.miratra.mdm.ui.components.checkout.CheckoutStrings
import com.miratra.mdm.ui.components.checkout.HardenedCheckoutDialog
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileRose

/** The donation dialogs' accent colour. */
internal val donationAccent = tileRose

/**
 * Maps each text slot of the shared checkout dialog to a donation string resource; it is built
 * once at file level and reused by every DonationCheckoutDialog.
 */
private val checkoutStrings = CheckoutStrings(
    title = R.string.donate_checkout_title,
    close = R.string.donate_checkout_close,
    loadError = R.string.donate_checkout_load_error,
    blocked = R.string.donate_checkout_blocked,
    providerUnreachable = R.string.donate_checkout_provider_unreachable,
)

/** Amount entry: free text or a suggested amount, fixed (read-only) in unlock mode. */
@Composable
fun DonationFormDialog(
    state: DonationUiState,
    onAmountChanged: (String) -> Unit,
    onSuggestionPicked: (Int) -> Unit,
    onSubmit: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Any non-null unlock amount switches the title and message to the unlock texts, makes the
    // amount field read-only and hides the suggestion chips.
    val unlocking = state.unlockAmountShekels != null
    // While isStarting is true, back and outside taps are ignored and both buttons are disabled,
    // so the form stays up until the caller clears the flag.
    ModernDialog(
        onDismissRequest = { if (!state.isStarting) onDismiss() },
        title = stringResource(if (unlocking) R.string.donation_unlock_dialog_title else R.string.donate_dialog_title),
        icon = Icons.Default.Favorite,
        iconColor = donationAccent,
        message = stringResource(if (unlocking) R.string.donation_unlock_dialog_message else R.string.donate_dialog_message),
        primaryAction = DialogAction(
            text = stringResource(if (state.isStarting) R.string.donate_opening_checkout else R.string.donate_submit),
            enabled = !state.isStarting,
            onClick = onSubmit,
        ),
        secondaryAction = DialogAction(text = stringResource(R.string.donate_cancel), enabled = !state.isStarting, onClick = onDismiss),
    ) {
        // The field shows amountText as typed. Whether it is valid comes only from
        // state.isAmountInvalid, which turns on the error colour and the invalid-amount line. The
        // number keyboard type only picks the keyboard and does not filter what is entered.
        OutlinedTextField(
            value = state.amountText,
            onValueChange = onAmountChanged,
            readOnly = unlocking,
            label = donateAmountLabel,
            suffix = donateAmountCurrency,
            isError = state.isAmountInvalid,
            supportingText = if (state.isAmountInvalid) {
                { Text(stringResource(R.string.donate_amount_invalid)) }
            } else null,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            colors = modernTextFieldColors(),
            modifier = Modifier.fillMaxWidth(),
        )
        if (!unlocking) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected only when amountText equals the suggestion's digits exactly:
                // with amountText "50", a suggestion of 50 is selected, but "050" or "50 " selects
                // none.
                DonationAmountRange.SUGGESTIONS.forEach { shekels ->
                    FilterChip(
                        selected = state.amountText == shekels.toString(),
                        onClick = { onSuggestionPicked(shekels) },
                        label = { Text("$shekels ₪") },
                    )
                }
            }
        }
        // Message shows the server's text as given, Generic shows the local fallback, and null
        // shows nothing. The when is exhaustive, so a new DonationError case must be handled here.
        when (val error = state.error) {
            is DonationError.Message -> Text(error.text, color = MaterialTheme.colorScheme.error)
            DonationError.Generic -> Text(stringResource(R.string.donate_start_error), color = MaterialTheme.colorScheme.error)
            null -> Unit
        }
    }
}

/** The payment page in the hardened WebView; its return address decides the outcome. */
@Composable
internal fun DonationCheckoutDialog(
    session: DonationSession,
    onCheckoutDismissed: () -> Unit,
    onCheckoutReturned: (CheckoutReturnOutcome) -> Unit,
) {
    // When the policy rejects the session's URL, takeIf yields null and the checkout dialog gets
    // no URL to load.
    HardenedCheckoutDialog(
        load = CheckoutLoad.Url(session.checkoutUrl).takeIf { DonationPaymentUrlPolicy.isInitialCheckoutUrl(session.checkoutUrl) },
        policy = DonationPaymentUrlPolicy,
        strings = checkoutStrings,
        logTag = "DonationCheckout",
        loadKey = session.requestId,
        onClose = onCheckoutDismissed,
        onOutcome = onCheckoutReturned,
    )
}

/** Shown while the server is asked to confirm the payment; it can't be dismissed. */
@Composable
fun DonationVerifyingDialog() {
    // Nothing inside can close it: dismissal is a no-op, back and outside taps are off and there
    // is no button, so the caller must stop showing it when verification ends.
    ModernDialogFrame(
        onDismissRequest = {},
        icon = progressIconChip,
        title = verifyingTitle,
        content = verifyingMessage,
        primaryAction = null,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    )
}

/**
 * Shows the confirmed amount with the shekel sign, so 50 becomes "50 ₪"; dismissal and the close
 * button both call onDismiss. ConfettiBurst is the Box's last child, so within the Box it draws
 * above the frame.
 */
@Composable
fun DonationThanksDialog(amountShekels: Int, onDismiss: () -> Unit) {
    Box {
        ModernDialogFrame(
            onDismissRequest = onDismiss,
            icon = celebrationIconChip,
            title = { Text(stringResource(R.string.donate_thanks_title)) },
            content = {
                Column {
                    Text("$amountShekels ₪", style = MaterialTheme.typography.headlineSmall, color = donationAccent)
                    Spacer(Modifier.height(8.dp))
                    Text(stringResource(R.string.donate_thanks_message))
                }
            },
            primaryAction = { DialogPrimaryButton(onClick = onDismiss, content = thanksClose) },
        )
        ConfettiBurst(modifier = Modifier.fillMaxWidth())
    }
}

/** The server has not confirmed the payment yet; in unlock mode a later visit resumes it. */
@Composable
fun DonationPendingDialog(onDismiss: () -> Unit, hasUnlockToken: Boolean) {
    // hasUnlockToken only picks the message text; closing works the same either way and reuses the
    // thanks dialog's close label.
    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.donate_pending_title),
        icon = Icons.Default.HourglassTop,
        iconColor = donationAccent,
        message = stringResource(if (hasUnlockToken) R.string.donation_unlock_pending_message else R.string.donate_pending_message),
        primaryAction = DialogAction(text = stringResource(R.string.donate_thanks_close), onClick = onDismiss),
    )
}

@Composable
fun DonationDeclinedDialog(onDismiss: () -> Unit) {
    // The icon uses the theme's error colour instead of the donation accent; dismissal and the
    // button both call onDismiss.
    ModernDialog(
        onDismissRequest = onDismiss,
        title = stringResource(R.string.donate_declined_title),
        icon = Icons.Default.ErrorOutline,
        iconColor = MaterialTheme.colorScheme.error,
        message = stringResource(R.string.donate_declined_message),
        primaryAction = DialogAction(text = stringResource(R.string.donate_thanks_close), onClick = onDismiss),
    )
}
