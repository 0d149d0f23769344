/*
 * Decides where a removal payment session goes. A checkout URL that the policy accepts as an
 * initial one is opened in an external browser. Otherwise, or when the launch fails, the session
 * is placed in paymentSession. Every path clears paymentHandoffSession.
 */
package com.miratra.mdm.ui.screens.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.miratra.mdm.R
import com.miratra.mdm.removal.RemovalPaymentBrowserLauncher
import com.miratra.mdm.removal.RemovalPaymentBrowserResult
import com.miratra.mdm.removal.RemovalPaymentSession
import com.miratra.mdm.removal.RemovalPaymentUrlPolicy

internal fun handleRemovalPaymentSession(
    session: RemovalPaymentSession,
    context: Context,
    paymentHandoffSession: MutableState<RemovalPaymentSession?>,
    paymentSession: MutableState<RemovalPaymentSession?>,
) {
    val checkoutUrl = session.checkoutUrl
    // A missing URL or one rejected by the policy skips the browser entirely.
    if (checkoutUrl == null || !RemovalPaymentUrlPolicy.isInitialCheckoutUrl(checkoutUrl)) {
        paymentHandoffSession.value = null
        paymentSession.value = session
        return
    }

    val result = RemovalPaymentBrowserLauncher.open(
        context = context,
        checkoutUrl = session.checkoutUrl,
        chooserTitle = context.getString(R.string.removal_payment_browser_chooser),
    )

    when (result) {
        // Once the browser has opened, both states are cleared.
        RemovalPaymentBrowserResult.OPENED -> {
            paymentSession.value = null
            paymentHandoffSession.value = null
        }
        // Either failure ends in the same state as a rejected URL.
        RemovalPaymentBrowserResult.NO_EXTERNAL_BROWSER,
        RemovalPaymentBrowserResult.LAUNCH_FAILED -> {
            paymentHandoffSession.value = null
            paymentSession.value = session
        }
    }
}
