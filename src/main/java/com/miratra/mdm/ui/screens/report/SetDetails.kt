/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards each String it
 * receives to setDetails.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetDetails(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setDetails",
    "setDetails(Ljava/lang/String;)V",
    0
), Function1<String, Any?> {
    /**
     * Every call goes to the receiver that was passed to the constructor, with the text unchanged.
     */
    override fun invoke(p1: String): Any? =
        (receiver as ReportIssueViewModel).setDetails(p1)
}
