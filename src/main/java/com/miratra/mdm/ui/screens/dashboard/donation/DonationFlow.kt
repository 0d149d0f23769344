package com.miratra.mdm.ui.screens.dashboard.donation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

/**
 * The donation dialogs, driven by [DonationViewModel]'s state: every click
 * forwards to the ViewModel, and each dialog appears exactly when the state
 * says to show it.
 */
@Composable
fun DonationFlow(
    viewModel: DonationViewModel,
    onUnlock: (unlockToken: String) -> Unit = {},
) {
    val state by viewModel.uiState.collectAsState()

    // These checks are independent, so several dialogs show together if the state sets several
    // flags.
    if (state.isFormVisible) {
        DonationFormDialog(
            state = state,
            onAmountChanged = viewModel::onAmountChanged,
            onSuggestionPicked = viewModel::onSuggestionPicked,
            onSubmit = viewModel::submit,
            onDismiss = viewModel::dismissForm,
        )
    }

    // The checkout dialog stays only while a session is set.
    state.checkoutSession?.let { session ->
        DonationCheckoutDialog(
            session = session,
            onCheckoutDismissed = viewModel::onCheckoutDismissed,
            onCheckoutReturned = viewModel::onCheckoutReturned,
        )
    }

    if (state.isVerifying) {
        DonationVerifyingDialog()
    }

    // Binding outcome locally lets each branch smart-cast it; since the interface is sealed, a new
    // outcome type won't compile until it is handled here.
    when (val outcome = state.outcome) {
        is DonationOutcome.Thanks -> DonationThanksDialog(
            amountShekels = outcome.amountShekels,
            onDismiss = {
                // Take the unlock token before the outcome is cleared, then
                // hand it to onUnlock if there was one.
                val unlockToken = viewModel.consumeUnlockToken()
                viewModel.dismissOutcome()
                unlockToken?.let(onUnlock)
            },
        )
        is DonationOutcome.Pending -> DonationPendingDialog(
            onDismiss = viewModel::dismissOutcome,
            hasUnlockToken = state.unlockAmountShekels != null,
        )
        DonationOutcome.Declined -> DonationDeclinedDialog(onDismiss = viewModel::dismissOutcome)
        // No outcome shows no verdict dialog.
        null -> Unit
    }
}
