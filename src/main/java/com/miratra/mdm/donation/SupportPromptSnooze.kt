package com.miratra.mdm.donation

/** User-selected deferral choices for the support prompt; null days stops prompting. */
enum class SupportPromptSnooze(val days: Long?) {
    WEEK(7),
    MONTH(30),
    /**
     * At 60 days, the longest snooze stays within the 75-day MAX_AHEAD_MS reset.
     */
    TWO_MONTHS(60),
    NEVER(null),
}
