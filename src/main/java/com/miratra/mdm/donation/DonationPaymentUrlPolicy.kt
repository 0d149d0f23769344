/*
 * Classifies HTTPS URLs seen during a donation checkout against one fixed checkout host and one
 * payment host. Every check first goes through parseHttpsUri, so a URL that fails it is rejected
 * by each method. The entry URL must be the checkout path with a query. Return URLs are recognised
 * only on the checkout host. Later navigation only needs to parse.
 */
package com.miratra.mdm.donation

import com.miratra.mdm.ui.components.checkout.CheckoutReturnOutcome
import com.miratra.mdm.ui.components.checkout.CheckoutUrlPolicy
import java.net.URI
import java.util.Locale

internal object DonationPaymentUrlPolicy : CheckoutUrlPolicy {
    private const val CHECKOUT_HOST = "donations.example"
    private const val CHECKOUT_PATH = "/.netlify/functions/donation-checkout"
    private const val PAYMENT_HOST = "directng.tranzila.com"
    private const val RETURN_PAID_PATH = "/.netlify/functions/donation-paid"
    private const val RETURN_DECLINED_PATH = "/.netlify/functions/donation-declined"
    private val navigationHosts = setOf(CHECKOUT_HOST, PAYMENT_HOST)

    /**
     * Accepts only the exact checkout path on the checkout host, with a non-blank query and no
     * fragment.
     */
    fun isInitialCheckoutUrl(value: String): Boolean {
        val uri = value.parseHttpsUri() ?: return false
        if (uri.host.lowercase(Locale.ROOT) != CHECKOUT_HOST ||
            uri.rawPath != CHECKOUT_PATH ||
            uri.rawQuery.isNullOrBlank() ||
            uri.rawFragment != null
        ) return false
        return true
    }

    override fun returnOutcome(value: String): CheckoutReturnOutcome? {
        val uri = value.parseHttpsUri() ?: return null
        if (uri.host.lowercase(Locale.ROOT) != CHECKOUT_HOST) return null
        val path = uri.rawPath.orEmpty()
            .lowercase(Locale.ROOT)
            .substringBefore("%3f")
        return when {
            path.startsWith(RETURN_PAID_PATH) -> CheckoutReturnOutcome.PAID
            path.startsWith(RETURN_DECLINED_PATH) -> CheckoutReturnOutcome.DECLINED
            else -> null
        }
    }

    override fun isKnownNavigationHost(value: String): Boolean {
        val uri = value.parseHttpsUri() ?: return false
        return uri.host.lowercase(Locale.ROOT) in navigationHosts
    }

    /**
     * The host is not checked here; any URL that parseHttpsUri accepts passes.
     */
    override fun isAllowedSubsequentNavigation(value: String): Boolean =
        value.parseHttpsUri() != null

    override fun isPaymentProviderHost(value: String): Boolean {
        val uri = value.parseHttpsUri() ?: return false
        return uri.host.lowercase(Locale.ROOT) == PAYMENT_HOST
    }

    private fun String.parseHttpsUri(): URI? {
        // Input is trimmed first, and a string the URI constructor cannot parse yields null
        // instead of throwing.
        val uri = runCatching { URI(trim()) }.getOrNull() ?: return null
        if (uri.isOpaque || !uri.scheme.equals("https", ignoreCase = true)) return null
        // A port of -1 means the URL gave no port, so only an absent port or 443 passes.
        if (uri.host.isNullOrBlank() || uri.rawUserInfo != null || (uri.port != -1 && uri.port != 443)) return null
        return uri
    }
}
