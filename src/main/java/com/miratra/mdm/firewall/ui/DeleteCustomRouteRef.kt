/*
 * Packages deleteCustomRoute of one EmbeddedRoutesViewModel as a Function1 over a string, so it
 * can be handed to UI code as a callback.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DeleteCustomRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(1, viewModel, EmbeddedRoutesViewModel::class.java, "deleteCustomRoute", "deleteCustomRoute(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(p1: String): Any? =
        (receiver as EmbeddedRoutesViewModel).deleteCustomRoute(p1)
}
