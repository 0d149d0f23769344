/*
 * Wraps clearMessage of a FirewallViewModel as a no-argument Function0, the firewall counterpart
 * of EmbeddedClearMessageRef.
 */
package com.miratra.mdm.firewall.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class FirewallClearMessageRef(viewModel: FirewallViewModel) :
    FunctionReferenceImpl(0, viewModel, FirewallViewModel::class.java, "clearMessage", "clearMessage()V", 0),
    Function0<Any?> {
    override fun invoke(): Any? =
        (receiver as FirewallViewModel).clearMessage()
}
