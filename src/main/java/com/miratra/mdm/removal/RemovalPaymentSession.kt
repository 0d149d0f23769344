/*
 * Holds what the app needs to open a removal payment: targets, amount, expiry, prior payment.
 */
package com.miratra.mdm.removal

data class RemovalPaymentSession(
    val requestId: String,
    val paymentUrl: String?,
    val checkoutUrl: String?,
    val paymentPost: RemovalPaymentPost?,
    val amountAgorot: Int,
    val currency: String,
    val expiresAtMillis: Long,
    val alreadyPaid: Boolean
)
