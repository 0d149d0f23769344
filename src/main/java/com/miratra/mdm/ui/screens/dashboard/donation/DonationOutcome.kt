package com.miratra.mdm.ui.screens.dashboard.donation

/** A post-payment verdict surfaced by the donation flow and rendered by [DonationFlow]. */
sealed interface DonationOutcome {

    /** The donation was confirmed for the given amount in shekels. */
    data class Thanks(val amountShekels: Int) : DonationOutcome

    /** The donation for the given amount in shekels is not confirmed yet. */
    data class Pending(val amountShekels: Int) : DonationOutcome

    /** The donation was not accepted. */
    data object Declined : DonationOutcome
}
