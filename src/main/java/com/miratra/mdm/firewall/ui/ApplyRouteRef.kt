/*
 * Exposes applyRoute on a captured EmbeddedRoutesViewModel as a Function1 taking one string, for
 * use as a UI callback.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ApplyRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(1, viewModel, EmbeddedRoutesViewModel::class.java, "applyRoute", "applyRoute(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    /**
     * Each call goes to the same view model captured at construction.
     */
    override fun invoke(p1: String): Any? =
        (receiver as EmbeddedRoutesViewModel).applyRoute(p1)
}
