/*
 * Renders a settings list row with the blocked-apps icon and the view-blocked-apps title; tapping
 * it only calls the supplied callback, so the row does no navigation itself.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.miratra.mdm.R

@Composable
fun LazyItemScope.ViewBlockedAppsItem(onNavigateToBlockedAppsDisplay: () -> Unit) {
    SettingsActionItem(
        title = stringResource(R.string.settings_item_view_blocked_apps),
        iconRes = R.drawable.ic_apps_blocked,
        onClick = onNavigateToBlockedAppsDisplay
    )
}
