/*
 * Binds one EmbeddedRoutesViewModel and exposes saveCustomRoute as a Function3 over a nullable
 * string, a string and a PickableApp list.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import com.miratra.mdm.routes.ui.PickableApp
import kotlin.jvm.internal.FunctionReferenceImpl

internal class SaveCustomRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(3, viewModel, EmbeddedRoutesViewModel::class.java, "saveCustomRoute", "saveCustomRoute(Ljava/lang/String;Ljava/lang/String;Ljava/util/List;)V", 0),
    Function3<String?, String, List<PickableApp>, Any?> {
    /**
     * Only p1 may be null; all three arguments pass through unchanged.
     */
    override fun invoke(p1: String?, p2: String, p3: List<PickableApp>): Any? =
        (receiver as EmbeddedRoutesViewModel).saveCustomRoute(p1, p2, p3)
}
