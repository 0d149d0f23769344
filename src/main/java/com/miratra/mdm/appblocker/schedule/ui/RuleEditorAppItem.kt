/*
 * Draws one app row of the rule editor as a card, looked up by index in items. Clicks go to an
 * AppScheduleToggleAction and the body to RuleEditorCardContent, and both share onEvent.
 */
package com.miratra.mdm.appblocker.schedule.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miratra.mdm.ui.theme.SoftCard

internal class RuleEditorAppItem(
    private val items: List<SchedulableApp>,
    private val draft: ScheduleRuleDraft,
    private val onEvent: (AppScheduleEvent) -> Unit,
    private val elsewhere: Set<String>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val app = items[index]
        // Selection comes only from the draft's package set. A selected card gets 2.dp elevation
        // instead of 1.dp.
        val selected = app.packageName in draft.selectedPackages
        SoftCard(
            modifier = Modifier.fillMaxWidth(),
            cornerRadius = 20.dp,
            elevation = if (selected) 2.dp else 1.dp,
            onClick = AppScheduleToggleAction(onEvent, app),
            content = RuleEditorCardContent(app, selected, onEvent, elsewhere),
        )
    }
}
