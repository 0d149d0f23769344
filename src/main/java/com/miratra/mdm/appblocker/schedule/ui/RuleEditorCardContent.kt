package com.miratra.mdm.appblocker.schedule.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * The body of an app's card in the rule editor: the app's [RuleRow], checked when [selected].
 */
internal fun RuleEditorCardContent(
    app: SchedulableApp,
    selected: Boolean,
    onEvent: (AppScheduleEvent) -> Unit,
    elsewhere: Set<String>,
): @Composable BoxScope.() -> Unit = { RuleRow(app, selected, onEvent, elsewhere) }
