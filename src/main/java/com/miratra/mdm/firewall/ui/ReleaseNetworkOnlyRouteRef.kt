/*
 * Wraps releaseNetworkOnlyRoute of one EmbeddedRoutesViewModel as a no-argument Function0; unlike
 * ApplyNetworkOnlyRouteRef, it takes no string.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ReleaseNetworkOnlyRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(0, viewModel, EmbeddedRoutesViewModel::class.java, "releaseNetworkOnlyRoute", "releaseNetworkOnlyRoute()V", 0),
    Function0<Any?> {
    override fun invoke(): Any? =
        (receiver as EmbeddedRoutesViewModel).releaseNetworkOnlyRoute()
}
