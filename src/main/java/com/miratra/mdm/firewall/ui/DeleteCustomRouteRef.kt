package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the one-String descriptor must stay in step with deleteCustomRoute's parameters.
 */
private class DeleteCustomRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(1, viewModel, EmbeddedRoutesViewModel::class.java, "deleteCustomRoute", "deleteCustomRoute(Ljava/lang/String;)V", 0),
    Function1<String, Unit> {
    override fun invoke(p1: String) {
        (receiver as EmbeddedRoutesViewModel).deleteCustomRoute(p1)
    }
}
