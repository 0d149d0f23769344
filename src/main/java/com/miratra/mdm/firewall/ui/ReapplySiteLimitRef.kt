/*
 * Binds one EmbeddedRoutesViewModel and exposes its reapplySiteLimit method as a Function1 over a
 * string, so UI code can invoke it as a callback.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ReapplySiteLimitRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(1, viewModel, EmbeddedRoutesViewModel::class.java, "reapplySiteLimit", "reapplySiteLimit(Ljava/lang/String;)V", 0),
    Function1<String, Any?> {
    override fun invoke(p1: String): Any? =
        (receiver as EmbeddedRoutesViewModel).reapplySiteLimit(p1)
}
