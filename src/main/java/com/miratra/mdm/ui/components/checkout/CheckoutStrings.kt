package com.miratra.mdm.ui.components.checkout

import androidx.annotation.StringRes
import com.miratra.mdm.R

/** String resources shown by a checkout surface. */
data class CheckoutStrings(
    @StringRes val title: Int,
    @StringRes val close: Int,
    @StringRes val loadError: Int,
    @StringRes val blocked: Int,
    @StringRes val providerUnreachable: Int,
    /** Label for the handoff affordance. */
    @StringRes val showHandoff: Int = R.string.removal_payment_webview_show_handoff,
)
