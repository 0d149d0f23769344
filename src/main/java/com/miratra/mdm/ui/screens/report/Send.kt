/*
 * Binds a ReportIssueViewModel into a no-argument function object that calls that model's send
 * each time it is invoked.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class Send(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    0,
    receiver,
    ReportIssueViewModel::class.java,
    "send",
    "send()V",
    0
), Function0<Any?> {
    /**
     * The receiver held by the superclass is cast back to the view model; send returns nothing, so
     * callers get Unit.
     */
    override fun invoke(): Any? =
        (receiver as ReportIssueViewModel).send()
}
