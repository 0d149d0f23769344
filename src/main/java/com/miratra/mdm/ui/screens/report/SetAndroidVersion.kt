/*
 * Binds a ReportIssueViewModel into a one-argument function object that forwards each String it
 * receives to setAndroidVersion.
 */
package com.miratra.mdm.ui.screens.report

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@Suppress("FunctionName")
internal class SetAndroidVersion(receiver: ReportIssueViewModel) : FunctionReferenceImpl(
    1,
    receiver,
    ReportIssueViewModel::class.java,
    "setAndroidVersion",
    "setAndroidVersion(Ljava/lang/String;)V",
    0
), Function1<String, Any?> {
    /**
     * The String goes through unchanged; its non-null type matches the String descriptor given to
     * the superclass.
     */
    override fun invoke(p1: String): Any? =
        (receiver as ReportIssueViewModel).setAndroidVersion(p1)
}
