/*
 * Turns cancelDownloads on a fixed EmbeddedRoutesViewModel into a no-argument Function0, so UI
 * code can trigger it without holding the view model.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

internal class CancelDownloadsRef(viewModel: EmbeddedRoutesViewModel) :
    FunctionReferenceImpl(0, viewModel, EmbeddedRoutesViewModel::class.java, "cancelDownloads", "cancelDownloads()V", 0),
    Function0<Any?> {
    override fun invoke(): Any? =
        (receiver as EmbeddedRoutesViewModel).cancelDownloads()
}
