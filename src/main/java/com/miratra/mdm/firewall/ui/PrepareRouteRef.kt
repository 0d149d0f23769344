/*
 * Exposes prepareRoute of a captured EmbeddedRoutesViewModel as a Function1 taking one string, so
 * UI code can call it as a plain callback.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class PrepareRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(1, viewModel, EmbeddedRoutesViewModel::class.java, "prepareRoute", "prepareRoute(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(p1: String): Any? =
        (receiver as EmbeddedRoutesViewModel).prepareRoute(p1)
}
