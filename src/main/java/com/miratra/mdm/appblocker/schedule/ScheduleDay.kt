package com.miratra.mdm.appblocker.schedule

import androidx.annotation.StringRes
import com.miratra.mdm.R
import java.util.Calendar

/**
 * A day a schedule rule applies on. Rules store it by name, so the names must not change;
 * [calendarDay] is the matching [Calendar.DAY_OF_WEEK] value (Sunday = 1 .. Saturday = 7).
 */
enum class ScheduleDay(val calendarDay: Int, @StringRes val labelRes: Int) {
    SUNDAY(Calendar.SUNDAY, R.string.app_schedule_day_sun),
    MONDAY(Calendar.MONDAY, R.string.app_schedule_day_mon),
    TUESDAY(Calendar.TUESDAY, R.string.app_schedule_day_tue),
    WEDNESDAY(Calendar.WEDNESDAY, R.string.app_schedule_day_wed),
    THURSDAY(Calendar.THURSDAY, R.string.app_schedule_day_thu),
    FRIDAY(Calendar.FRIDAY, R.string.app_schedule_day_fri),
    SATURDAY(Calendar.SATURDAY, R.string.app_schedule_day_sat);

    companion object {
        /** The working week, Sunday to Thursday. */
        val WEEKDAYS: Set<ScheduleDay> = setOf(SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY)
    }
}
