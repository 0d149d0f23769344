/*
 * Immutable value holding the fields of one schedule rule.
 */
package com.miratra.mdm.appblocker.schedule.ui

import com.miratra.mdm.appblocker.schedule.ScheduleDay
import com.miratra.mdm.appblocker.schedule.ScheduleWindow

/**
 * Defaults give an enabled, unnamed draft with no id, packages or days, and one window built from
 * 8*60 and 20*60.
 */
data class ScheduleRuleDraft(
    val id: String? = null,
    val name: String = "",
    val selectedPackages: Set<String> = emptySet(),
    val selectedDays: Set<ScheduleDay> = emptySet(),
    val windows: List<ScheduleWindow> = listOf(ScheduleWindow(8 * 60, 20 * 60)),
    val enabled: Boolean = true
)
