/*
 * Builds rows for the settings lists, nearly all on the theme's ListRow. There is a protection
 * switch row with an info button, section header and divider helpers that only fix the spacing, an
 * action row with a chevron, and a device admin row that shows the app's name above its package
 * name. Each row only reports taps through its callbacks and keeps no state of its own.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.SectionLabel

/** A protection switch with its info button; an unsupported one opens its explanation instead. */
@Composable
fun FeatureToggleRow(
    toggle: FeatureToggle,
    onToggleChange: (Boolean) -> Unit,
    onInfoClick: () -> Unit,
    onUnsupportedClick: () -> Unit,
) {
    // Tapping a supported row calls onToggleChange(!isEnabled), which gives the same result as
    // tapping the switch. An unsupported row sends the tap to onUnsupportedClick, is dimmed, and
    // its Switch is disabled, but the info button still works.
    ListRow(
        title = stringResource(toggle.feature.titleRes),
        painter = painterResource(toggle.feature.iconRes),
        onClick = if (toggle.isSupported) ({ onToggleChange(!toggle.isEnabled) }) else onUnsupportedClick,
        dimmed = !toggle.isSupported,
        trailing = {
            IconButton(onClick = onInfoClick) { FeatureToggleInfoIcon(MaterialTheme.colorScheme.onSurfaceVariant) }
            Switch(checked = toggle.isEnabled, onCheckedChange = onToggleChange, enabled = toggle.isSupported)
        },
    )
}

@Composable
fun SectionHeader(text: String) {
    SectionLabel(text, Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 4.dp))
}

@Composable
fun SectionDivider() {
    HorizontalDivider(Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
}

/** A row that runs [onClick]; a destructive one is drawn in the error colour. */
@Composable
fun SettingsActionItem(title: String, iconRes: Int, onClick: () -> Unit, isDestructive: Boolean = false) {
    // The chevron marks the row as leading somewhere. Only the accent colour changes for
    // destructive rows, error instead of primary, and the click behaves the same.
    ListRow(
        title = title,
        painter = painterResource(iconRes),
        accentColor = if (isDestructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
        onClick = onClick,
        showChevron = true,
    )
}

@Composable
internal fun DeviceAdminRow(item: DeviceAdminItem, onClick: () -> Unit) {
    ListRow(title = item.displayName, subtitle = item.packageName, onClick = onClick, showChevron = true)
}
