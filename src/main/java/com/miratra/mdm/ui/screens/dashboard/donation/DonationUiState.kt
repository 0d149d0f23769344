package com.miratra.mdm.ui.screens.dashboard.donation

import com.miratra.mdm.donation.DonationSession

/**
 * Screen state for the donation unlock flow.
 *
 * - [isFormVisible] — the amount-entry form is shown.
 * - [amountText] / [isAmountInvalid] — the amount input and its validation state.
 * - [isStarting] / [error] / [checkoutSession] — the "create payment session" step: spinner,
 *   failure, and the session used to open checkout.
 * - [isVerifying] — the donation is being verified.
 * - [outcome] — result of the donation attempt.
 * - [unlockAmountShekels] — the donated amount tied to the unlock.
 * - [unlockToken] — unlock token for the donation.
 */
data class DonationUiState(
    val isFormVisible: Boolean = false,
    val amountText: String = "",
    val isAmountInvalid: Boolean = false,
    val isStarting: Boolean = false,
    val error: DonationError? = null,
    val checkoutSession: DonationSession? = null,
    val isVerifying: Boolean = false,
    val outcome: DonationOutcome? = null,
    val unlockAmountShekels: Int? = null,
    val unlockToken: String? = null,
)
