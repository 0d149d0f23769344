/*
 * Decides which HTTPS URLs the removal checkout may load and what a return URL means. Every check
 * first goes through parseHttpsUri, then compares the lowercased host with fixed constants. The
 * isInitial methods pin the first page to an exact host, path shape and query rule. Later
 * navigation only has to parse. returnOutcome maps return paths on the checkout host to PAID or
 * DECLINED, and the object keeps no mutable state.
 */
package com.miratra.mdm.removal

import com.miratra.mdm.ui.components.checkout.CheckoutReturnOutcome
import com.miratra.mdm.ui.components.checkout.CheckoutUrlPolicy
import java.net.URI
import java.util.Locale

internal object RemovalPaymentUrlPolicy : CheckoutUrlPolicy {
    private const val CHECKOUT_HOST = "checkout-host.example"
    private const val PAYMENT_HOST = "directng.tranzila.com"
    private const val LEGACY_PAYMENT_HOST = "direct.tranzila.com"
    private const val HOSTED_PAYMENT_HOST = "pay.tranzila.com"
    private const val CHECKOUT_PATH = "/.netlify/functions/removal-checkout"
    private const val RETURN_PAID_PATH = "/.netlify/functions/removal-paid"
    private const val RETURN_DECLINED_PATH = "/.netlify/functions/removal-declined"
    /**
     * One segment of 1 to 64 letters, digits, '_' or '-', then /iframenew.php; matches() must
     * cover the whole path.
     */
    private val paymentPath = Regex("^/[A-Za-z0-9_-]{1,64}/iframenew\\.php$")
    /**
     * Exactly 80 letters or digits after /pr/.
     */
    private val hostedPaymentPath = Regex("^/pr/[A-Za-z0-9]{80}$")
    private val navigationHosts = setOf(CHECKOUT_HOST, PAYMENT_HOST, LEGACY_PAYMENT_HOST, HOSTED_PAYMENT_HOST)

    fun isInitialCheckoutUrl(value: String): Boolean {
        val uri = parseHttpsUri(value) ?: return false
        // The checkout page must carry a non-blank query, unlike the payment pages, which must
        // carry none.
        return uri.host.lowercase(Locale.ROOT) == CHECKOUT_HOST &&
            uri.rawPath == CHECKOUT_PATH &&
            !uri.rawQuery.isNullOrBlank() &&
            uri.rawFragment == null
    }

    fun isInitialPaymentAction(value: String): Boolean {
        val uri = parseHttpsUri(value) ?: return false
        // Only the main payment host passes here, while isPaymentProviderHost also accepts the
        // legacy and hosted hosts.
        return uri.host.lowercase(Locale.ROOT) == PAYMENT_HOST &&
            paymentPath.matches(uri.rawPath.orEmpty()) &&
            uri.rawQuery == null &&
            uri.rawFragment == null
    }

    fun isInitialHostedPaymentUrl(value: String): Boolean {
        val uri = parseHttpsUri(value) ?: return false
        return uri.host.lowercase(Locale.ROOT) == HOSTED_PAYMENT_HOST &&
            hostedPaymentPath.matches(uri.rawPath.orEmpty()) &&
            uri.rawQuery == null &&
            uri.rawFragment == null
    }

    override fun returnOutcome(value: String): CheckoutReturnOutcome? {
        val uri = parseHttpsUri(value) ?: return null
        if (uri.host.lowercase(Locale.ROOT) != CHECKOUT_HOST) return null
        // Ignore anything after an encoded '?' inside the path.
        val path = uri.rawPath.orEmpty().lowercase(Locale.ROOT).substringBefore("%3f")
        // This is a prefix match on the lowercased path: RETURN_PAID_PATH followed by %3Fx is cut
        // to RETURN_PAID_PATH and yields PAID. Any other host or path gives null.
        return when {
            path.startsWith(RETURN_PAID_PATH) -> CheckoutReturnOutcome.PAID
            path.startsWith(RETURN_DECLINED_PATH) -> CheckoutReturnOutcome.DECLINED
            else -> null
        }
    }

    override fun isKnownNavigationHost(value: String): Boolean {
        val uri = parseHttpsUri(value) ?: return false
        return uri.host.lowercase(Locale.ROOT) in navigationHosts
    }

    /**
     * Any URL passing the HTTPS checks is accepted, whatever its host.
     */
    override fun isAllowedSubsequentNavigation(value: String): Boolean =
        parseHttpsUri(value) != null

    override fun isPaymentProviderHost(value: String): Boolean {
        val uri = parseHttpsUri(value) ?: return false
        return uri.host.lowercase(Locale.ROOT) in setOf(PAYMENT_HOST, LEGACY_PAYMENT_HOST, HOSTED_PAYMENT_HOST)
    }

    private fun parseHttpsUri(value: String): URI? {
        // A URISyntaxException becomes null instead of propagating.
        val uri = runCatching { URI(value.trim()) }.getOrNull() ?: return null
        // Port -1 means no port was written, so ":443" or no port passes and ":8443" fails.
        // Because && binds tighter than ||, the port test stays grouped.
        if (uri.isOpaque || !"https".equals(uri.scheme, ignoreCase = true) ||
            uri.host.isNullOrBlank() || uri.rawUserInfo != null ||
            uri.port != -1 && uri.port != 443
        ) {
            return null
        }
        return uri
    }
}
