/*
 * Result read from a provider return navigation: paid or declined.
 */
package com.miratra.mdm.ui.components.checkout

internal enum class CheckoutReturnOutcome {
    PAID,
    DECLINED
}
