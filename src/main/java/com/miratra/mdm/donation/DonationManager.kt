package com.miratra.mdm.donation

import javax.inject.Inject
import javax.inject.Singleton

/** Creates donation payments and reads their status through the donation server. */
@Singleton
class DonationManager @Inject constructor(
    private val apiClient: DonationApiClient,
) {
    /** A checkout session for [shekels] whole shekels. */
    suspend fun createPayment(shekels: Int): DonationSession = apiClient.createPayment(shekels * 100)

    suspend fun paymentStatus(requestId: String): DonationPaymentStatus = apiClient.paymentStatus(requestId)
}
