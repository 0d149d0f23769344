/*
 * Holds one app schedule: target packages, weekdays, a primary time window plus optional extra
 * windows, and an enabled flag. The primary window is stored in startMinuteOfDay/endMinuteOfDay,
 * and windows joins it with extraWindows. The factory of splits a window list back into that form.
 * The init block rejects bad versions and bad minutes at construction, so any instance that exists
 * is valid.
 */
package com.miratra.mdm.appblocker.schedule

data class AppSchedule(
    val version: Int = CURRENT_VERSION,
    val packageNames: Set<String> = emptySet(),
    val days: Set<ScheduleDay> = emptySet(),
    val startMinuteOfDay: Int = 480,
    val endMinuteOfDay: Int = 1200,
    val enabled: Boolean = false,
    val extraWindows: List<ScheduleWindow>? = null,
    val id: String? = null,
    val name: String? = null,
) {
    /**
     * The primary window always comes first, so windows is never empty.
     */
    val windows: List<ScheduleWindow>
        get() = listOf(ScheduleWindow(startMinuteOfDay, endMinuteOfDay)) + (extraWindows ?: emptyList())

    init {
        require(version == CURRENT_VERSION) { "Unsupported app schedule version" }
        // Extra windows must be fewer than MAX_WINDOWS, which allows at most six windows in total.
        require((extraWindows?.size ?: 0) < MAX_WINDOWS) { "Too many time ranges" }
        windows.forEach { window ->
            require(window.startMinuteOfDay in 0 until MINUTES_PER_DAY) { "Invalid start time" }
            require(window.endMinuteOfDay in 0 until MINUTES_PER_DAY) { "Invalid end time" }
            // An end before the start is allowed and means the window runs overnight; only equal
            // values are rejected.
            require(window.startMinuteOfDay != window.endMinuteOfDay) { "Start and end time must differ" }
        }
    }

    companion object {
        const val CURRENT_VERSION = 1
        const val MAX_RULES = 12
        const val MAX_WINDOWS = 6
        const val MINUTES_PER_DAY = 24 * 60

        fun of(
            packageNames: Set<String>,
            days: Set<ScheduleDay>,
            windows: List<ScheduleWindow>,
            enabled: Boolean,
            id: String? = null,
            name: String? = null,
        ): AppSchedule {
            require(windows.isNotEmpty()) { "At least one time range is required" }
            val first = windows.first()
            return AppSchedule(
                packageNames = packageNames,
                days = days,
                startMinuteOfDay = first.startMinuteOfDay,
                endMinuteOfDay = first.endMinuteOfDay,
                enabled = enabled,
                extraWindows = windows.drop(1).takeIf { it.isNotEmpty() },
                id = id,
                name = name?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
    }
}
