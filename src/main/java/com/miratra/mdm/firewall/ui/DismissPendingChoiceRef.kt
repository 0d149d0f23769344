/*
 * Holds an EmbeddedRoutesViewModel and exposes its dismissPendingChoice method as a Function0, so
 * callers invoke it with no arguments.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class DismissPendingChoiceRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(0, viewModel, EmbeddedRoutesViewModel::class.java, "dismissPendingChoice", "dismissPendingChoice()V", 0),
    Function0<Any?> {
    override fun invoke(): Any? =
        (receiver as EmbeddedRoutesViewModel).dismissPendingChoice()
}
