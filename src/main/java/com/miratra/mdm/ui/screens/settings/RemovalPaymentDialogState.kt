/*
 * Tracks a payment dialog through loading, an optional request id and payment session, the chosen
 * action, verification and error text.
 */
package com.miratra.mdm.ui.screens.settings

import com.miratra.mdm.removal.RemovalAction
import com.miratra.mdm.removal.RemovalPaymentSession

/**
 * Every nullable field stays null until set, so the defaults describe a hidden, idle dialog with a
 * zero amount.
 */
data class RemovalPaymentDialogState(
    val isVisible: Boolean = false,
    val isLoading: Boolean = false,
    val amountAgorot: Int = 0,
    val requestId: String? = null,
    val paymentSession: RemovalPaymentSession? = null,
    val action: RemovalAction? = null,
    val errorMessage: String? = null,
    val isVerifying: Boolean = false,
)
