/*
 * Turns releaseRoute on a fixed EmbeddedRoutesViewModel into a Function0, the no-argument
 * counterpart to ApplyRouteRef's one-string callback.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ReleaseRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(0, viewModel, EmbeddedRoutesViewModel::class.java, "releaseRoute", "releaseRoute()V", 0),
    Function0<Any?> {
    override fun invoke(): Any? =
        (receiver as EmbeddedRoutesViewModel).releaseRoute()
}
