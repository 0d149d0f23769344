/*
 * Draws one row of the blocked-apps list with the app's name, package, icon, a not-installed pill
 * and a checkbox, while the caller keeps the selection state.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.ui.components.AppCenterAppIcon
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.StatusPill

/** One blocked app; [selected] marks it for the next unblock. */
@Composable
fun BlockedAppRow(info: AppInfo, selected: Boolean, onToggle: () -> Unit) {
    // Tapping the row and tapping the checkbox both call onToggle, and the checkbox's new value is
    // ignored, so the check changes only when the caller flips selected.
    ListRow(
        title = info.appName,
        subtitle = info.packageName,
        leadingContent = { AppCenterAppIcon(info.icon) },
        badge = if (info.isInstalled) null else {
            { StatusPill(stringResource(R.string.app_center_not_installed), MaterialTheme.colorScheme.onSurfaceVariant) }
        },
        trailing = { Checkbox(checked = selected, onCheckedChange = { onToggle() }) },
        onClick = onToggle
    )
}
