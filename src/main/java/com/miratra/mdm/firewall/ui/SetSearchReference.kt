/*
 * Wraps a bound reference to FirewallViewModel.setSearch. invoke casts the stored receiver back to
 * the view model and passes it the query string.
 */
package com.miratra.mdm.firewall.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetSearchReference(
    receiver: Any,
) : FunctionReferenceImpl(
        1,
        receiver,
        FirewallViewModel::class.java,
        "setSearch",
        "setSearch(Ljava/lang/String;)V",
        0,
    ),
    Function1<String, Any?> {
    override fun invoke(query: String): Any? =
        (receiver as FirewallViewModel).setSearch(query)
}
