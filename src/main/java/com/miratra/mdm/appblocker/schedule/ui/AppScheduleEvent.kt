/*
 * Defines the closed set of user actions for the app schedule screen: payload-free actions are
 * singleton data objects, and the rest are data classes carrying the id, text, flag, day, day set
 * or index that the action needs.
 */
package com.miratra.mdm.appblocker.schedule.ui

import com.miratra.mdm.appblocker.schedule.ScheduleDay

/**
 * Because the interface is sealed, a when over its subtypes can be checked for exhaustiveness, so
 * adding a new event makes every such when fail to compile until it handles that event.
 */
sealed interface AppScheduleEvent {
    data object Save : AppScheduleEvent
    data object CloseEditor : AppScheduleEvent
    data object DismissDiscard : AppScheduleEvent
    data object ConfirmDiscard : AppScheduleEvent
    data object DismissDelete : AppScheduleEvent
    data object ConfirmDelete : AppScheduleEvent
    data object AddWindow : AppScheduleEvent
    data object NewRule : AppScheduleEvent
    data object OpenExactAlarmSettings : AppScheduleEvent
    data object ClearMessage : AppScheduleEvent

    data class EditRule(val id: String) : AppScheduleEvent

    data class RequestDelete(val id: String) : AppScheduleEvent

    data class SearchChanged(val query: String) : AppScheduleEvent

    data class ToggleApp(val packageName: String) : AppScheduleEvent

    data class SetRuleEnabled(val id: String, val enabled: Boolean) : AppScheduleEvent

    data class NameChanged(val name: String) : AppScheduleEvent

    data class ToggleDay(val day: ScheduleDay) : AppScheduleEvent

    /**
     * The Set type means a day can appear at most once; ToggleDay carries a single day instead.
     */
    data class SetDays(val days: Set<ScheduleDay>) : AppScheduleEvent

    /**
     * The index and the minute value are plain Ints, and nothing here checks their range.
     */
    data class StartChanged(val index: Int, val minuteOfDay: Int) : AppScheduleEvent

    data class EndChanged(val index: Int, val minuteOfDay: Int) : AppScheduleEvent

    data class EnabledChanged(val enabled: Boolean) : AppScheduleEvent

    data class RemoveWindow(val index: Int) : AppScheduleEvent

    data class SubmitPassword(val password: String) : AppScheduleEvent
}
