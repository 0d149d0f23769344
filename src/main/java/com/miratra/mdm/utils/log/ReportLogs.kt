/*
 * Groups the three log texts that go into one report.
 */
package com.miratra.mdm.utils.log

data class ReportLogs(
    val digest: String,
    val fullLog: String,
    val logcat: String,
)
