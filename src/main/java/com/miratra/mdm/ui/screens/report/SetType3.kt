/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards a ReportType to
 * setType, the same as SetType1 and SetType2.
 */
package com.miratra.mdm.ui.screens.report

import com.miratra.mdm.report.ReportType
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetType3(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setType",
    "setType(Lcom/miratra/mdm/report/ReportType;)V",
    0
), Function1<ReportType, Any?> {
    /**
     * Casts the receiver held by the superclass back to the view model and passes the ReportType
     * on unchanged.
     */
    override fun invoke(p1: ReportType): Any? =
        (receiver as ReportIssueViewModel).setType(p1)
}
