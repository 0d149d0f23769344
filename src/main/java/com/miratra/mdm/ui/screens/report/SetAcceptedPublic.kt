/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards each Boolean it
 * receives to setAcceptedPublic.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetAcceptedPublic(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setAcceptedPublic",
    "setAcceptedPublic(Z)V",
    0
), Function1<Boolean, Any?> {
    /**
     * The stored receiver is cast back to the view model before the call, and callers get Unit.
     */
    override fun invoke(p1: Boolean): Any? =
        (receiver as ReportIssueViewModel).setAcceptedPublic(p1)
}
