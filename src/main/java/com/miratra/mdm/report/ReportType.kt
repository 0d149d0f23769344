package com.miratra.mdm.report

/** What kind of report this is. */
enum class ReportType(val wireValue: String) {
    /**
     * Renaming a constant leaves its wireValue and stored form unchanged.
     */
    BUG("bug"),
    IDEA("idea"),
    QUESTION("question"),
}
