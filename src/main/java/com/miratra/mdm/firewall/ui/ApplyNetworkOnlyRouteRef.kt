/*
 * Binds one EmbeddedRoutesViewModel so its applyNetworkOnlyRoute action can be passed around as a
 * Function1 callback that takes one string.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ApplyNetworkOnlyRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(1, viewModel, EmbeddedRoutesViewModel::class.java, "applyNetworkOnlyRoute", "applyNetworkOnlyRoute(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * Forwards the string unchanged to the bound view model.
     */
    override fun invoke(p1: String): Any? =
        (receiver as EmbeddedRoutesViewModel).applyNetworkOnlyRoute(p1)
}
