/*
 * Lays out one app as a row and turns each checkbox click into a ToggleApp event for the app's
 * package name. The row keeps no state of its own. The checkbox shows whatever isSelected says
 * until the caller recomposes with a new value.
 */
package com.miratra.mdm.appblocker.schedule.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.ui.components.AppCenterAppIcon
import com.miratra.mdm.ui.components.AppCenterInlineNote

/**
 * Content of an app card in the rule editor: icon, name, a badge when the app is already
 * covered by another rule, and a checkbox that toggles the app's selection.
 */
@Composable
internal fun BoxScope.RuleRow(
    app: SchedulableApp,
    isSelected: Boolean,
    onEvent: (AppScheduleEvent) -> Unit,
    elsewhere: Set<String>,
) {
    // Children are centred vertically, so the icon, the one- or two-line text column and the
    // checkbox line up.
    Row(modifier = Modifier.fillMaxWidth().padding(start = 14.dp, top = 10.dp, end = 6.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        AppCenterAppIcon(app.icon, Modifier, 44.dp, 32.dp)
        Spacer(Modifier.width(14.dp))
        // The weight gives the text column all the width the icon, spacer and checkbox leave, so a
        // long name is ellipsized instead of pushing the checkbox out.
        Column(modifier = Modifier.weight(1f)) {
            Text(app.appName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The note appears only when this package name is in elsewhere. An empty set shows no
            // note on any row.
            if (app.packageName in elsewhere) {
                Spacer(Modifier.height(3.dp))
                AppCenterInlineNote(
                    icon = Icons.Default.Schedule,
                    text = stringResource(R.string.app_schedule_app_in_other_rule),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        }
        // The new checked value is ignored. Each click sends ToggleApp, so the handler decides the
        // next state from its own selection.
        Checkbox(checked = isSelected, onCheckedChange = { onEvent(AppScheduleEvent.ToggleApp(app.packageName)) })
    }
}
