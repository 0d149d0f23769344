package com.miratra.mdm.ui.screens.dashboard.donation

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.donation.DonationAmountRange
import com.miratra.mdm.donation.DonationManager
import com.miratra.mdm.donation.DonationPaymentStatus
import com.miratra.mdm.donation.SupportPromptSchedule
import com.miratra.mdm.security.DonationUnlock
import com.miratra.mdm.ui.components.checkout.CheckoutReturnOutcome
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the donation form, checkout hand-off, server confirmation and outcome screens. Unlock
 * mode is on whenever unlockAmountShekels is non-null.
 */
@HiltViewModel
class DonationViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val donationManager: DonationManager,
    private val supportPromptSchedule: SupportPromptSchedule,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DonationUiState())
    val uiState: StateFlow<DonationUiState> = _uiState.asStateFlow()

    fun openForm() {
        // This replaces the whole state, dropping any earlier outcome, session, token or unlock
        // amount.
        _uiState.value = DonationUiState(isFormVisible = true)
    }

    /**
     * Unlock entry: the amount is fixed and read-only. When a payment request is already
     * pending, skip straight to confirming it instead of opening the form.
     */
    fun openUnlock() {
        // A remembered request skips the form and polls that request with the fixed 200 amount.
        val pending = DonationUnlock.pendingRequest(context)
        _uiState.value = DonationUiState(
            isFormVisible = pending == null,
            amountText = 200.toString(),
            unlockAmountShekels = 200,
        )
        if (pending != null) {
            awaitConfirmation(pending, 200)
        }
    }

    /** Returns the minted unlock token once and clears it from the state. */
    fun consumeUnlockToken(): String? {
        // Reading then clearing gives the token to one caller only, and any later call returns
        // null.
        val token = _uiState.value.unlockToken ?: return null
        _uiState.update { it.copy(unlockToken = null) }
        return token
    }

    fun dismissForm() {
        _uiState.update { it.copy(isFormVisible = false, isAmountInvalid = false, error = null) }
    }

    fun onAmountChanged(value: String) {
        // The amount is fixed in unlock mode.
        if (_uiState.value.unlockAmountShekels != null) return
        // Digits only, capped at six characters; out-of-range amounts are rejected on submit
        // with an inline error rather than refused here.
        val digits = value.filter { it.isDigit() }.take(6)
        _uiState.update { it.copy(amountText = digits, isAmountInvalid = false, error = null) }
    }

    fun onSuggestionPicked(shekels: Int) {
        if (_uiState.value.unlockAmountShekels != null) return
        _uiState.update { it.copy(amountText = shekels.toString(), isAmountInvalid = false, error = null) }
    }

    /** The entered whole-shekel amount, or null when the text doesn't parse. */
    fun getEnteredShekels(): Int? = _uiState.value.amountText.toIntOrNull()

    fun submit() {
        // In unlock mode the fixed amount wins over the text field.
        val shekels = _uiState.value.unlockAmountShekels ?: getEnteredShekels()
        // Null means the text is empty or doesn't parse. The range check decides every parsed
        // value, zero included.
        if (shekels == null || !DonationAmountRange.isValid(shekels)) {
            _uiState.update { it.copy(isAmountInvalid = true) }
            return
        }
        // A second submit while a payment is being created is ignored. Validation still runs
        // first, so an invalid amount shows its error even then.
        if (_uiState.value.isStarting) return
        _uiState.update { it.copy(isStarting = true, error = null) }
        viewModelScope.launch {
            runCatching { donationManager.createPayment(shekels) }
                .onSuccess { session ->
                    _uiState.update {
                        it.copy(isFormVisible = false, isStarting = false, checkoutSession = session)
                    }
                }
                .onFailure { e ->
                    _uiState.update { it.copy(isStarting = false, error = e.toDonationError()) }
                }
        }
    }

    /** Checkout closed without an outcome: drop the session so the form can retry. */
    fun onCheckoutDismissed() {
        _uiState.update { it.copy(checkoutSession = null) }
    }

    /**
     * A PAID return is not treated as payment proof; it only starts the server-side
     * confirmation poll, and the thank-you screen appears only when the server confirms.
     * Any other outcome shows the declined screen.
     */
    internal fun onCheckoutReturned(outcome: CheckoutReturnOutcome) {
        // The session is read before it is cleared, because the clear must happen on every path so
        // checkout is never shown again for this return.
        val session = _uiState.value.checkoutSession
        _uiState.update { it.copy(checkoutSession = null) }
        if (outcome == CheckoutReturnOutcome.PAID && session != null) {
            // Persist before polling so a later unlock visit can resume this payment.
            if (_uiState.value.unlockAmountShekels != null) {
                DonationUnlock.rememberPendingRequest(context, session.requestId)
            }
            // Integer division truncates to whole shekels, so 20050 agorot becomes 200.
            awaitConfirmation(session.requestId, session.amountAgorot / 100)
        } else {
            _uiState.update { it.copy(outcome = DonationOutcome.Declined) }
        }
    }

    /**
     * Polls the server for the payment status up to [CONFIRM_ATTEMPTS] times spaced
     * [CONFIRM_DELAY_MS] apart. PAID shows the thank-you screen (and mints the unlock token in
     * unlock mode), FAILED shows the declined screen, and anything else ends on Pending.
     * [SupportPromptSchedule.onDonated] is called both on PAID and on exhaustion, so a payment
     * that is confirmed late still suppresses further prompts.
     */
    private fun awaitConfirmation(requestId: String, amountShekels: Int) {
        // This is set before the coroutine starts, so the UI shows confirming from the very next
        // state.
        _uiState.update { it.copy(isVerifying = true, error = null) }
        viewModelScope.launch {
            // Unlock mode is read once when polling starts, so later state changes during the poll
            // don't change which steps run on PAID or FAILED.
            val unlocking = _uiState.value.unlockAmountShekels != null
            repeat(CONFIRM_ATTEMPTS) { attempt ->
                if (attempt > 0) delay(CONFIRM_DELAY_MS)
                // A thrown error is turned into null and counts as one used attempt, the same as
                // PENDING.
                val status = runCatching { donationManager.paymentStatus(requestId) }.getOrNull()
                if (status == DonationPaymentStatus.PAID) {
                    supportPromptSchedule.onDonated()
                    var unlockToken: String? = null
                    if (unlocking) {
                        DonationUnlock.clearPendingRequest(context)
                        unlockToken = DonationUnlock.mint()
                    }
                    _uiState.update {
                        it.copy(
                            isVerifying = false,
                            outcome = DonationOutcome.Thanks(amountShekels),
                            // Only a server-confirmed PAID earns the unlock token.
                            unlockToken = unlockToken,
                        )
                    }
                    return@launch
                }
                if (status == DonationPaymentStatus.FAILED) {
                    // A definitive decline wipes the persisted pending request, or every later
                    // unlock visit would skip the form and poll this same failed payment again.
                    if (unlocking) DonationUnlock.clearPendingRequest(context)
                    _uiState.update { it.copy(isVerifying = false, outcome = DonationOutcome.Declined) }
                    return@launch
                }
                // null (network error) or PENDING -> keep polling through the remaining attempts.
            }
            supportPromptSchedule.onDonated()
            // In unlock mode the pending request is kept, so a later visit resumes confirming it.
            _uiState.update { it.copy(isVerifying = false, outcome = DonationOutcome.Pending(amountShekels)) }
        }
    }

    /** Closes Success/Declined/Pending and clears the amount so a subsequent open starts fresh. */
    fun dismissOutcome() {
        // unlockAmountShekels is kept, so the fixed amount still wins on a later submit.
        _uiState.update { it.copy(outcome = null, amountText = "") }
    }

    /** Only a short server message containing Hebrew text is shown to the user as-is. */
    private fun Throwable.toDonationError(): DonationError {
        val text = message?.trim() ?: ""
        // Length counts UTF-16 chars after trimming, and one character from the range is enough to
        // qualify.
        if (text.isNotEmpty() && text.length <= MAX_SERVER_MESSAGE_CHARS && text.any { it in HEBREW_RANGE }) {
            return DonationError.Message(text)
        }
        return DonationError.Generic
    }

    private companion object {
        const val CONFIRM_ATTEMPTS = 12

        const val CONFIRM_DELAY_MS = 2_500L

        /** Longest server reply accepted as a user-facing message. */
        const val MAX_SERVER_MESSAGE_CHARS = 200

        /**
         * The Unicode Hebrew block, U+0590 to U+05FF.
         */
        val HEBREW_RANGE = '\u0590'..'\u05FF'
    }
}
