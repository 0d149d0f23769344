/*
 * Holds a donation checkout's request id, URL, amount, currency and expiry.
 */
package com.miratra.mdm.donation

data class DonationSession(
    val requestId: String,
    val checkoutUrl: String,
    val amountAgorot: Int,
    val currency: String,
    val expiresAtMillis: Long,
)
