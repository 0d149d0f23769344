package com.miratra.mdm.donation

/** The donation server's verdict on a payment request; anything unsettled stays PENDING. */
enum class DonationPaymentStatus {
    PENDING,
    PAID,
    FAILED
}
