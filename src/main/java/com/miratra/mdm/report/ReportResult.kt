package com.miratra.mdm.report

/**
 * What came back from reporting a problem.
 */
sealed interface ReportResult {
    data class Created(
        val issueNumber: Int,
        val issueUrl: String,
        /** Whether the logs were stored with the report. */
        val logsStored: Boolean,
        val message: String,
    ) : ReportResult

    /**
     * A failure carries only a message and no issue number.
     */
    data class Failed(val message: String) : ReportResult
}
