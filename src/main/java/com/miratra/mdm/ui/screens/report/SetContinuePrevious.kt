/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards each Boolean it
 * receives to setContinuePrevious.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetContinuePrevious(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setContinuePrevious",
    "setContinuePrevious(Z)V",
    0
), Function1<Boolean, Any?> {
    /**
     * The receiver held by the superclass is cast back to the view model, and the Unit result
     * comes back as Any?.
     */
    override fun invoke(p1: Boolean): Any? =
        (receiver as ReportIssueViewModel).setContinuePrevious(p1)
}
