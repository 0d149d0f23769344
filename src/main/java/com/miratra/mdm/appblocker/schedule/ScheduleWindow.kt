package com.miratra.mdm.appblocker.schedule

/**
 * One enforcement window given as minute-of-day bounds (e.g. `03:30` is 210).
 */
data class ScheduleWindow(
    val startMinuteOfDay: Int,
    val endMinuteOfDay: Int,
)
