/*
 * Binds one EmbeddedRoutesViewModel so removeAppFromRoute can be passed around as a Function2
 * taking two strings.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class RemoveAppFromRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(2, viewModel, EmbeddedRoutesViewModel::class.java, "removeAppFromRoute", "removeAppFromRoute(Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function2<String, String, Any?> {
    /**
     * Passes p1 and p2 through in the same order.
     */
    override fun invoke(p1: String, p2: String): Any? =
        (receiver as EmbeddedRoutesViewModel).removeAppFromRoute(p1, p2)
}
