/*
 * Draws one tile of the settings hub grid from a SettingsGroup: a circular badge filled with the
 * group's accent colour holding its icon, the group title, and a one-line status. The status is
 * picked from three cases in order, based on the group's hasToggles, activeCount and toggleCount.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R

/** A hub tile: the group's icon on its accent, its title and how many of its switches are on. */
@Composable
internal fun SettingsGroupTile(group: SettingsGroup, onClick: () -> Unit) {
    Card(onClick = onClick, shape = RoundedCornerShape(20.dp)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Surface(shape = CircleShape, color = group.accent, modifier = Modifier.size(40.dp)) {
                // The icon is tinted with the surface colour so it stands out on the accent fill.
                // It has no content description because the title text below names the tile.
                Box(contentAlignment = Alignment.Center) { Icon(group.icon, null, tint = MaterialTheme.colorScheme.surface) }
            }
            Text(stringResource(group.titleRes), style = MaterialTheme.typography.titleSmall)
            Text(
                when {
                    // A group with no switches reads as something to open. One with switches but
                    // none on gets the "none" text. Otherwise the active string is filled with the
                    // counts: activeCount 2 and toggleCount 5 pass 2 and 5.
                    !group.hasToggles -> stringResource(R.string.settings_hub_status_open)
                    group.activeCount == 0 -> stringResource(R.string.settings_hub_status_none)
                    else -> stringResource(R.string.settings_hub_status_active, group.activeCount, group.toggleCount)
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
