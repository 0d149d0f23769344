package com.miratra.mdm.ui.screens.dashboard.donation

/** Why a payment could not be started: the server's own short message, or a generic failure. */
sealed interface DonationError {
    data class Message(val text: String) : DonationError
    data object Generic : DonationError
}
