/*
 * Binds one EmbeddedRoutesViewModel so its loadPickableApps action can be triggered through a
 * no-argument Function0 callback.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class LoadPickableAppsRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(0, viewModel, EmbeddedRoutesViewModel::class.java, "loadPickableApps", "loadPickableApps()V", 0),
    Function0<Any?> {
    /**
     * Casts the stored receiver back to the view model before calling it.
     */
    override fun invoke(): Any? =
        (receiver as EmbeddedRoutesViewModel).loadPickableApps()
}
