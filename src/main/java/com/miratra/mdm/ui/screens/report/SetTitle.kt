/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards each String it
 * receives to setTitle.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetTitle(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setTitle",
    "setTitle(Ljava/lang/String;)V",
    0
), Function1<String, Any?> {
    /**
     * The text goes to the receiver given at construction, unchanged, with no value stored here.
     */
    override fun invoke(p1: String): Any? =
        (receiver as ReportIssueViewModel).setTitle(p1)
}
