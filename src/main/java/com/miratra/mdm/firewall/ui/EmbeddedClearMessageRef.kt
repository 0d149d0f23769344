/*
 * Wraps clearMessage of an EmbeddedRoutesViewModel as a no-argument Function0;
 * FirewallClearMessageRef does the same for FirewallViewModel.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class EmbeddedClearMessageRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(0, viewModel, EmbeddedRoutesViewModel::class.java, "clearMessage", "clearMessage()V", 0),
    Function0<Any?> {
    override fun invoke(): Any? =
        (receiver as EmbeddedRoutesViewModel).clearMessage()
}
