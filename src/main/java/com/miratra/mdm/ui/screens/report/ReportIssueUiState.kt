package com.miratra.mdm.ui.screens.report

import com.miratra.mdm.report.ReportResult
import com.miratra.mdm.report.ReportType
import com.miratra.mdm.utils.log.ReportDeviceInfo

/**
 * Immutable state for the "Report an issue" screen.
 *
 * The screen starts with [isPreparing] set until the device-derived data has
 * been loaded. Text fields start empty.
 */
data class ReportIssueUiState(
    /** Attached device metadata. */
    val device: ReportDeviceInfo? = null,

    /** Selected report type. */
    val type: ReportType = ReportType.BUG,

    /** Issue title (6..120 chars after trimming). */
    val title: String = "",

    /** Issue details (20..4000 chars after trimming). */
    val details: String = "",

    /** Reporter display name. */
    val reporterName: String = "",

    /** Reporter email (optional; validated only when not blank). */
    val email: String = "",

    /** True when [email] was prefilled from the account rather than typed. */
    val emailFilledFromAccount: Boolean = false,

    /** Device model. */
    val deviceModel: String = "",

    /** Android version. */
    val androidVersion: String = "",

    /** Consent that the submitted fields are public. */
    val acceptedPublic: Boolean = false,

    /** Preview of the digests that will be sent. */
    val digestPreview: String? = null,

    /** True while device data is still being prepared. */
    val isPreparing: Boolean = true,

    /** True while the report is being sent. */
    val isSending: Boolean = false,

    /** Whether validation errors should be displayed. */
    val showErrors: Boolean = false,

    /** Outcome of the last submit attempt, or null. */
    val result: ReportResult? = null,

    /** Number of a previously submitted issue, or null when there is none. */
    val previousIssueNumber: Int? = null,

    /** True when the server has a previous issue on record. */
    val hasServerPrevious: Boolean = false,

    /** User-selected: continue the previous issue instead of opening a new one. */
    val continuePrevious: Boolean = false
) {
    /** Whether a previous issue exists, locally or on the server. */
    val hasPrevious: Boolean
        get() = previousIssueNumber != null || hasServerPrevious

    /** Number the new report would be appended to, or null for a fresh issue. */
    val continuesIssue: Int?
        get() {
            // Without a local issue number this returns null even when continuePrevious is set;
            // that case is covered by continuesOnServer instead.
            previousIssueNumber ?: return null
            if (!continuePrevious) return null
            val n = previousIssueNumber
            return n
        }

    /** Continuation is resolved by the server when no local issue number is known. */
    val continuesOnServer: Boolean
        get() = continuePrevious && previousIssueNumber == null && hasServerPrevious

    /**
     * Length is counted after trimming, so padding spaces never help reach the minimum: "  abcde
     * " counts as 5 and is an error. Both bounds are inclusive.
     */
    val titleError: Boolean
        get() = title.trim().length !in TITLE_MIN..TITLE_MAX

    val detailsError: Boolean
        get() = details.trim().length !in DETAILS_MIN..DETAILS_MAX

    val emailError: Boolean
        get() = email.isNotBlank() && !email.trim().matches(EMAIL)

    /**
     * This looks only at loading, sending and consent. Field validity is reported through the
     * separate error properties.
     */
    val canSend: Boolean
        get() = !isPreparing && !isSending && acceptedPublic

    companion object {
        const val TITLE_MIN = 6
        const val TITLE_MAX = 120
        const val DETAILS_MIN = 20
        const val DETAILS_MAX = 4000

        private val EMAIL = Regex("^[^\\s@]+@[^\\s@]+\\.[^\\s@]{2,}$")
    }
}
