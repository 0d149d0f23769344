/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards each String it
 * receives to setDeviceModel.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetDeviceModel(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setDeviceModel",
    "setDeviceModel(Ljava/lang/String;)V",
    0
), Function1<String, Any?> {
    /**
     * Each invocation forwards at once; nothing is stored between calls apart from the receiver.
     */
    override fun invoke(p1: String): Any? =
        (receiver as ReportIssueViewModel).setDeviceModel(p1)
}
