package com.miratra.mdm.features.api

import androidx.annotation.StringRes

/**
 * Thrown when the device refuses a feature change. Carries a string resource
 * for the user-facing message and an optional diagnostic text.
 */
class PolicyRefusedException(
    @StringRes val messageRes: Int,
    val diagnostic: String? = null
) : IllegalStateException(diagnostic ?: "Policy refused by the device")
