/*
 * Two ways to load checkout: open a URL, or post form fields to an action URL.
 */
package com.miratra.mdm.ui.components.checkout

internal sealed interface CheckoutLoad {
    data class Url(val url: String) : CheckoutLoad
    data class FormPost(
        val actionUrl: String,
        val fields: Map<String, String>
    ) : CheckoutLoad
}
