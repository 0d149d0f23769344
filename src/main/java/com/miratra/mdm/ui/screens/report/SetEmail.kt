/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards each String it
 * receives to setEmail.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetEmail(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setEmail",
    "setEmail(Ljava/lang/String;)V",
    0
), Function1<String, Any?> {
    /**
     * The String is passed through unchanged, and no check is made on it here.
     */
    override fun invoke(p1: String): Any? =
        (receiver as ReportIssueViewModel).setEmail(p1)
}
