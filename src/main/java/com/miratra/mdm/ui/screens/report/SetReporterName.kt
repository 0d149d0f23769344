/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards each String it
 * receives to setReporterName.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetReporterName(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setReporterName",
    "setReporterName(Ljava/lang/String;)V",
    0
), Function1<String, Any?> {
    /**
     * The stored receiver is cast back to the view model before the call, and callers get Unit.
     */
    override fun invoke(p1: String): Any? =
        (receiver as ReportIssueViewModel).setReporterName(p1)
}
