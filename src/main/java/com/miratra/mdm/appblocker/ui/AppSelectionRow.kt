package com.miratra.mdm.appblocker.ui

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.ui.components.AppCenterAppIcon
import com.miratra.mdm.ui.theme.ListRow

/** One app of the selection list; the box (or a tap on the row) marks it blocked until the next save. */
@Composable
fun AppSelectionRow(appInfo: AppInfo, onCheckedChange: (Boolean) -> Unit) {
    ListRow(
        title = appInfo.appName,
        subtitle = appInfo.packageName,
        leadingContent = { AppCenterAppIcon(appInfo.icon) },
        trailing = { Checkbox(checked = appInfo.isBlocked, onCheckedChange = onCheckedChange) },
        onClick = { onCheckedChange(!appInfo.isBlocked) }
    )
}
