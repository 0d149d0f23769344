/*
 * Draws one schedule rule as a card and formats its days and time windows as text. RuleCard turns
 * selected and schedule.enabled into a status label and color, keeps only those apps whose package
 * the rule names, and shows at most MAX_ICONS of them plus a count of the rest. daysSummary,
 * windowText and minuteText are the formatters; minuteText is also used by the schedule screen for
 * its time buttons.
 */
package com.miratra.mdm.appblocker.schedule.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.schedule.AppSchedule
import com.miratra.mdm.appblocker.schedule.ScheduleDay
import com.miratra.mdm.appblocker.schedule.ScheduleWindow
import com.miratra.mdm.ui.components.AppCenterAppIcon
import com.miratra.mdm.ui.components.AppCenterInlineNote
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.tileAmber
import com.miratra.mdm.ui.theme.tileSlate
import java.util.Locale

/**
 * One rule of the schedule list: name and status, days, time windows and apps, a switch that turns
 * the rule on or off and a delete button. [selected] marks a rule that blocks right now; while
 * [enabled] is false (a save is running) the card takes no input.
 */
@Composable
internal fun RuleCard(
    schedule: AppSchedule,
    apps: List<SchedulableApp>,
    selected: Boolean,
    enabled: Boolean,
    onEdit: () -> Unit,
    onToggle: (Boolean) -> Unit,
    onDelete: () -> Unit,
) {
    // The first match wins, so selected beats enabled: an active rule shows active now in
    // activeColor, an enabled one waits in amber, any other is off in slate.
    val status = when {
        selected -> stringResource(R.string.app_schedule_active_now) to activeColor
        schedule.enabled -> stringResource(R.string.app_schedule_status_waiting) to tileAmber
        else -> stringResource(R.string.app_schedule_status_off) to tileSlate
    }
    // Apps no longer installed have no entry in apps and are left out of the icons and names.
    val ruleApps = apps.filter { it.packageName in schedule.packageNames }
    // Tapping opens the editor only while enabled; with a null onClick the card has no click
    // action. An active rule is raised slightly, with elevation 2 instead of 1.
    SoftCard(
        modifier = Modifier.fillMaxWidth(),
        cornerRadius = 20.dp,
        elevation = if (selected) 2.dp else 1.dp,
        onClick = if (enabled) onEdit else null,
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A null name falls back to the untitled label; long names are cut to one line
                    // with an ellipsis.
                    Text(
                        schedule.name ?: stringResource(R.string.app_schedule_untitled),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    StatusPill(status.first, status.second)
                }
                // Shows the stored rule's state; flipping it calls onToggle with the new value and
                // does not open the editor.
                Switch(checked = schedule.enabled, onCheckedChange = onToggle, enabled = enabled)
                IconButton(
                    onClick = onDelete,
                    enabled = enabled,
                    content = `ComposableSingletons$AppScheduleScreenKt`.`lambda$_683529380`,
                )
            }
            AppCenterInlineNote(
                icon = Icons.Default.CalendarMonth,
                text = daysSummary(schedule.days),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Windows joined with commas: minutes 480 to 720 and 1080 to 1260 read 08:00–12:00,
            // 18:00–21:00.
            AppCenterInlineNote(
                icon = Icons.Default.Schedule,
                text = schedule.windows.joinToString(", ") { windowText(it) },
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            if (ruleApps.isEmpty()) {
                AppCenterInlineNote(
                    icon = Icons.Default.Apps,
                    text = stringResource(R.string.app_schedule_no_apps_selected),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Icons follow the order of apps, not of the rule's packages, and stop at
                    // MAX_ICONS.
                    ruleApps.take(MAX_ICONS).forEach { AppCenterAppIcon(it.icon, Modifier, 28.dp, 22.dp) }
                    val names = ruleApps.take(MAX_ICONS).joinToString(", ") { it.appName }
                    Text(
                        if (ruleApps.size > MAX_ICONS) {
                            stringResource(R.string.app_schedule_title_more, names, ruleApps.size - MAX_ICONS)
                        } else names,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/** The rule's days in week order, or the no-days note. */
@Composable
private fun daysSummary(days: Set<ScheduleDay>): String {
    // An empty set and the full set of seven get their own labels, so no day names are listed for
    // them.
    if (days.isEmpty()) return stringResource(R.string.app_schedule_no_days)
    if (days.size == ScheduleDay.entries.size) return stringResource(R.string.app_schedule_days_all)
    // Walks the enum so labels come out Sunday to Saturday whatever the set's order: {FRIDAY,
    // MONDAY} gives the Monday label, then the Friday label.
    return ScheduleDay.entries.filter { it in days }.map { stringResource(it.labelRes) }.joinToString(", ")
}

/** A window as "HH:mm–HH:mm"; an end at or before the start runs past midnight. */
internal fun windowText(window: ScheduleWindow): String =
    "${minuteText(window.startMinuteOfDay)}–${minuteText(window.endMinuteOfDay)}"

/** A minute of the day as "HH:mm" (e.g. 1230 gives 20:30). */
internal fun minuteText(minuteOfDay: Int): String =
    String.format(Locale.ROOT, "%02d:%02d", minuteOfDay / 60, minuteOfDay % 60)

/**
 * How many app icons and names a card shows before counting the rest.
 */
private const val MAX_ICONS = 3
