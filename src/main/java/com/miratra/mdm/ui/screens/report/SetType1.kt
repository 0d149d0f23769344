/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards a ReportType to
 * setType; SetType2 and SetType3 do the same.
 */
package com.miratra.mdm.ui.screens.report

import com.miratra.mdm.report.ReportType
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetType1(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setType",
    "setType(Lcom/miratra/mdm/report/ReportType;)V",
    0
), Function1<ReportType, Any?> {
    /**
     * The stored receiver is cast back to the view model, and the type goes through unchanged.
     */
    override fun invoke(p1: ReportType): Any? =
        (receiver as ReportIssueViewModel).setType(p1)
}
