/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards a ReportType to
 * setType, the same as SetType1 and SetType3.
 */
package com.miratra.mdm.ui.screens.report

import com.miratra.mdm.report.ReportType
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetType2(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setType",
    "setType(Lcom/miratra/mdm/report/ReportType;)V",
    0
), Function1<ReportType, Any?> {
    /**
     * Invoking this has the same effect as SetType1 on the same receiver; only the class differs.
     */
    override fun invoke(p1: ReportType): Any? =
        (receiver as ReportIssueViewModel).setType(p1)
}
