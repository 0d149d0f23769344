package com.miratra.mdm.report

/** The contents of a report. */
data class ReportForm(
    val requestId: String,
    val type: ReportType,
    val title: String,
    val details: String,
    val reporterName: String,
    val email: String,
    val deviceModel: String,
    val androidVersion: String,
    /** Whether this report continues the previous one. */
    val continuePrevious: Boolean = false,
)
