/*
 * Outcomes that RemovalPaymentBrowserLauncher.open returns after trying to show the checkout.
 */
package com.miratra.mdm.removal

enum class RemovalPaymentBrowserResult {
    OPENED,
    NO_EXTERNAL_BROWSER,
    LAUNCH_FAILED
}
