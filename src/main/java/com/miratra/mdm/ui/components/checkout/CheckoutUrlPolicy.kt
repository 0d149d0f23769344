package com.miratra.mdm.ui.components.checkout

/**
 * Checkout navigation policy consulted by the checkout WebView client.
 */
internal interface CheckoutUrlPolicy {
    /** True when the URL belongs to a known navigation host. */
    fun isKnownNavigationHost(value: String): Boolean

    /** True when a main-frame navigation to the URL may proceed. */
    fun isAllowedSubsequentNavigation(value: String): Boolean

    /** Recognizes provider return navigations; null when the URL is not a return. */
    fun returnOutcome(value: String): CheckoutReturnOutcome?

    /** Host-level classification used after provider resource failures. */
    fun isPaymentProviderHost(value: String): Boolean
}
