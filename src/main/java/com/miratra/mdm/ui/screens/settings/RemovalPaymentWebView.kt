/*
 * Shows the removal payment checkout by turning a session into one checkout load and handing it,
 * with the removal URL policy and localised strings, to the shared hardened dialog. The session is
 * also passed as the load key. The retry callback is wired to the handoff action, and checkout
 * outcomes go to onResult. A session whose URLs all fail the policy yields a null load.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.runtime.Composable

import com.miratra.mdm.R
import com.miratra.mdm.removal.RemovalPaymentSession
import com.miratra.mdm.removal.RemovalPaymentUrlPolicy
import com.miratra.mdm.ui.components.checkout.CheckoutLoad
import com.miratra.mdm.ui.components.checkout.CheckoutReturnOutcome
import com.miratra.mdm.ui.components.checkout.CheckoutStrings
import com.miratra.mdm.ui.components.checkout.HardenedCheckoutDialog

/** Localised strings for the removal payment sheet. */
private val REMOVAL_CHECKOUT_STRINGS = CheckoutStrings(
    title = R.string.removal_payment_webview_title,
    close = R.string.removal_payment_webview_close,
    loadError = R.string.removal_payment_webview_load_error,
    blocked = R.string.removal_payment_webview_blocked,
    providerUnreachable = R.string.removal_payment_webview_provider_unreachable,
    showHandoff = R.string.removal_payment_webview_show_handoff,
)

/** Hardened in-app WebView dialog for the removal payment checkout. */
@Composable
internal fun RemovalPaymentWebView(
    session: RemovalPaymentSession,
    onClose: () -> Unit,
    onRetry: (() -> Unit)? = null,
    onResult: (CheckoutReturnOutcome) -> Unit = {},
) {
    // The load is computed on every recomposition from the session's current fields.
    HardenedCheckoutDialog(
        load = session.toCheckoutLoad(),
        policy = RemovalPaymentUrlPolicy,
        strings = REMOVAL_CHECKOUT_STRINGS,
        logTag = "RemovalPaymentWebView",
        loadKey = session,
        onClose = onClose,
        onOutcome = onResult,
        onShowHandoff = onRetry,
    )
}

/** Maps a [RemovalPaymentSession] to the first [CheckoutLoad] its URL policy allows, or null. */
private fun RemovalPaymentSession.toCheckoutLoad(): CheckoutLoad? = when {
    // The checkout URL wins whenever it passes the policy, even if a hosted payment URL or form
    // post is also present.
    checkoutUrl?.takeIf { RemovalPaymentUrlPolicy.isInitialCheckoutUrl(it) } != null ->
        CheckoutLoad.Url(checkoutUrl!!)

    // This is reached only when the checkout URL is absent or rejected.
    paymentUrl?.takeIf { RemovalPaymentUrlPolicy.isInitialHostedPaymentUrl(it) } != null ->
        CheckoutLoad.Url(paymentUrl!!)

    // Only the form's action URL is checked against the policy; its fields are posted unchanged.
    paymentPost?.takeIf { RemovalPaymentUrlPolicy.isInitialPaymentAction(it.actionUrl) } != null ->
        CheckoutLoad.FormPost(paymentPost!!.actionUrl, paymentPost!!.fields)

    else -> null
}
