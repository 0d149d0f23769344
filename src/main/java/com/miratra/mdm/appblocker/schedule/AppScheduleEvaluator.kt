/*
 * Decides whether a schedule is active at a given instant and when that state next changes, using
 * the default Calendar time zone. isActive anchors each window at the latest matching weekday
 * start at or before now. nextBoundaryMillis scans nearby days for the earliest future start or
 * end. Both share setMinuteOfDay and treat an end at or before the start as crossing midnight.
 */
package com.miratra.mdm.appblocker.schedule

import java.util.Calendar

object AppScheduleEvaluator {

    fun isActive(schedule: AppSchedule, nowMillis: Long = System.currentTimeMillis()): Boolean {
        if (!schedule.enabled || schedule.packageNames.isEmpty() || schedule.days.isEmpty()) return false
        val now = Calendar.getInstance().apply { timeInMillis = nowMillis }
        schedule.days.forEach { day ->
            schedule.windows.forEach { window ->
                val start = mostRecentStart(now, day, window.startMinuteOfDay)
                val end = start.clone() as Calendar
                setMinuteOfDay(end, window.endMinuteOfDay)
                // A window ending at or before its start runs past midnight.
                if (window.endMinuteOfDay <= window.startMinuteOfDay) end.add(Calendar.DAY_OF_YEAR, 1)
                if (nowMillis >= start.timeInMillis && nowMillis < end.timeInMillis) return true
            }
        }
        return false
    }

    fun nextBoundaryMillis(schedule: AppSchedule, nowMillis: Long = System.currentTimeMillis()): Long? {
        if (!schedule.enabled || schedule.packageNames.isEmpty() || schedule.days.isEmpty()) return null
        val now = Calendar.getInstance().apply { timeInMillis = nowMillis }
        var next: Long? = null
        // Starting at -1 catches the end of an overnight window that began yesterday; going to +8
        // covers a full week of future starts.
        for (dayOffset in -1..8) {
            val base = now.clone() as Calendar
            base.add(Calendar.DAY_OF_YEAR, dayOffset)
            val dayMatches = schedule.days.any { it.calendarDay == base.get(Calendar.DAY_OF_WEEK) }
            if (!dayMatches) continue
            schedule.windows.forEach { window ->
                val start = base.clone() as Calendar
                setMinuteOfDay(start, window.startMinuteOfDay)
                val end = start.clone() as Calendar
                setMinuteOfDay(end, window.endMinuteOfDay)
                if (window.endMinuteOfDay <= window.startMinuteOfDay) end.add(Calendar.DAY_OF_YEAR, 1)
                listOf(start.timeInMillis, end.timeInMillis)
                    .filter { it > nowMillis }
                    .forEach { candidate -> if (next == null || candidate < next!!) next = candidate }
            }
        }
        return next
    }

    private fun mostRecentStart(now: Calendar, day: ScheduleDay, minuteOfDay: Int): Calendar {
        val result = now.clone() as Calendar
        // Days to step back to the target weekday. For example, today Wednesday (4) and target
        // Monday (2) give (4 - 2 + 7) % 7 = 2.
        val daysBack = (result.get(Calendar.DAY_OF_WEEK) - day.calendarDay + 7) % 7
        result.add(Calendar.DAY_OF_YEAR, -daysBack)
        setMinuteOfDay(result, minuteOfDay)
        // A start on the same weekday but later today has not happened yet, so last week's
        // occurrence is used instead.
        if (result.timeInMillis > now.timeInMillis) result.add(Calendar.DAY_OF_YEAR, -7)
        return result
    }

    private fun setMinuteOfDay(calendar: Calendar, minuteOfDay: Int) {
        calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60)
        calendar.set(Calendar.MINUTE, minuteOfDay % 60)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
    }
}
