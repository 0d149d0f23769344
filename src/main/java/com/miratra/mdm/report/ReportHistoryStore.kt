package com.miratra.mdm.report

import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.utils.FileLogger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Remembers which issue number this device sent last.
 *
 * Two sources are read: the saved preference and the app's own log files.
 * The larger of the two wins.
 */
@Singleton
class ReportHistoryStore @Inject constructor(
    private val preferences: PreferencesManager,
) {
    /** The number of the previous report, or null if none is known. */
    fun previousIssueNumber(): Int? {
        val saved = preferences.loadInt(KEY_LAST_ISSUE_NUMBER, 0)
        // An unreadable log file counts as zero instead of failing the lookup.
        val logged = runCatching { latestLoggedIssueNumber() }.getOrDefault(0)
        // For example, saved 12 and logged 15 gives 15, and zero from both gives null.
        return maxOf(saved, logged).takeIf { it > 0 }
    }

    /** Saves the issue number and the time it was sent; non-positive numbers are ignored. */
    fun remember(issueNumber: Int, nowMillis: Long = System.currentTimeMillis()) {
        if (issueNumber <= 0) return
        preferences.saveInt(KEY_LAST_ISSUE_NUMBER, issueNumber)
        preferences.saveLong(KEY_LAST_ISSUE_SENT_AT, nowMillis)
    }

    /** The report relay's base address: the [ReportApiClient.KEY_RELAY_URL] setting, else the public relay. */
    fun relayUrl(): String =
        preferences.loadString(ReportApiClient.KEY_RELAY_URL, null) ?: ReportApiClient.DEFAULT_RELAY_URL

    /**
     * The highest issue number found in "Report opened as #" lines of the app's log files.
     */
    private fun latestLoggedIssueNumber(): Int {
        var latest = 0
        FileLogger.logFiles().forEach { file ->
            file.useLines { lines ->
                lines.filter { MARKER in it }.forEach { line ->
                    val number = OPENED.find(line)?.groupValues?.get(1)?.toIntOrNull()
                    // The highest number is kept, so the order of files and lines does not matter.
                    if (number != null && number > latest) latest = number
                }
            }
        }
        return latest
    }

    private companion object {
        const val KEY_LAST_ISSUE_NUMBER = "report_last_issue_number"
        const val KEY_LAST_ISSUE_SENT_AT = "report_last_issue_sent_at"
        const val MARKER = "Report opened as #"
        /**
         * Up to seven digits are captured, so the value always fits in an Int.
         */
        val OPENED = Regex("""\[ReportIssue]: $MARKER(\d{1,7})""")
    }
}
