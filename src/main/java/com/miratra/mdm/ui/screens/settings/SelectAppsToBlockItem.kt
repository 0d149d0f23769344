/*
 * Renders a settings list row with the manage-apps icon and the select-apps-to-block title;
 * tapping it only calls the supplied callback, so the row does no navigation itself.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.miratra.mdm.R

@Composable
fun LazyItemScope.SelectAppsToBlockItem(onNavigateToAppSelection: () -> Unit) {
    SettingsActionItem(
        title = stringResource(R.string.settings_item_select_apps_to_block),
        iconRes = R.drawable.ic_manage_apps,
        onClick = onNavigateToAppSelection
    )
}
