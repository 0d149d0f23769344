/*
 * Exposes toggleApp of a captured EmbeddedRoutesViewModel as a Function2 over two strings, for use
 * as a UI callback.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ToggleAppRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(2, viewModel, EmbeddedRoutesViewModel::class.java, "toggleApp", "toggleApp(Ljava/lang/String;Ljava/lang/String;)V", 0),
    Function2<String, String, Any?> {
    /**
     * Forwards p1 and p2 in order.
     */
    override fun invoke(p1: String, p2: String): Any? =
        (receiver as EmbeddedRoutesViewModel).toggleApp(p1, p2)
}
