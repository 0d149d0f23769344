/*
 * Binds one EmbeddedRoutesViewModel so UI code can hold its addAppsToRoute action as a Function2
 * value taking a string and a PickableApp list.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import com.miratra.mdm.routes.ui.PickableApp
import kotlin.jvm.internal.FunctionReferenceImpl

internal class AddAppsToRouteRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(2, viewModel, EmbeddedRoutesViewModel::class.java, "addAppsToRoute", "addAppsToRoute(Ljava/lang/String;Ljava/util/List;)V", 0),
    Function2<String, List<PickableApp>, Any?> {
    /**
     * Casts the stored receiver back to the view model and passes both arguments through in order.
     */
    override fun invoke(p1: String, p2: List<PickableApp>): Any? =
        (receiver as EmbeddedRoutesViewModel).addAppsToRoute(p1, p2)
}
