/*
 * Accepts donations from 5 to 10,000 shekels inclusive and lists preset suggestions.
 */
package com.miratra.mdm.donation

object DonationAmountRange {
    const val MIN_SHEKELS = 5
    const val MAX_SHEKELS = 10_000
    val SUGGESTIONS = listOf(18, 36, 50, 100, 180)

    fun isValid(shekels: Int): Boolean = shekels in MIN_SHEKELS..MAX_SHEKELS
}
