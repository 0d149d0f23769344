/*
 * Renders the schedule at items[index] as a RuleCard. The app list, highlight and enabled flag
 * come from the shared AppScheduleUiState, and the card's callbacks are wrapped into
 * AppScheduleEvents.
 */
package com.miratra.mdm.appblocker.schedule.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miratra.mdm.appblocker.schedule.AppSchedule

internal class RuleListItem(
    private val items: List<AppSchedule>,
    private val state: AppScheduleUiState,
    private val onEvent: (AppScheduleEvent) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val schedule = items[index]
        RuleCard(
            schedule = schedule,
            apps = state.apps,
            selected = schedule.id in state.activeRuleIds,
            enabled = !state.isSaving,
            onEdit = { schedule.id?.let { id -> onEvent(AppScheduleEvent.EditRule(id)) } },
            onToggle = { checked -> schedule.id?.let { id -> onEvent(AppScheduleEvent.SetRuleEnabled(id, checked)) } },
            onDelete = { schedule.id?.let { id -> onEvent(AppScheduleEvent.RequestDelete(id)) } },
        )
    }
}
