/*
 * Renders one app as a card with two parts: a header row holding the name, package, icon and at
 * most one status pill, then a wrapping row of action buttons. Each button only calls its matching
 * callback. The card keeps no state of its own and redraws from whatever new AppInfo the caller
 * supplies.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.PauseCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.ui.components.AppCenterAppIcon
import com.miratra.mdm.ui.theme.GhostButton
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.tileAmber

/**
 * One app with its status and the actions that change it: block or release, suspend or release,
 * and uninstall when the app is installed and removable.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProtectionAppCard(
    appInfo: AppInfo,
    onBlock: () -> Unit,
    onUnblock: () -> Unit,
    onSuspend: () -> Unit,
    onUnsuspend: () -> Unit,
    onUninstall: () -> Unit
) {
    SoftCard(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column {
            ListRow(
                title = appInfo.appName,
                subtitle = appInfo.packageName,
                leadingContent = { AppCenterAppIcon(appInfo.icon) },
                badge = {
                    when {
                        // The branch order sets the pill's priority: not installed beats blocked,
                        // and blocked beats suspended. A blocked app that is not installed shows
                        // only the not-installed pill, and an installed app that is neither
                        // blocked nor suspended shows no pill.
                        !appInfo.isInstalled -> StatusPill(
                            stringResource(R.string.app_center_not_installed),
                            MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        appInfo.isBlocked -> StatusPill(
                            stringResource(R.string.app_center_status_blocked),
                            MaterialTheme.colorScheme.error,
                            Icons.Default.Block
                        )
                        appInfo.isSuspended -> StatusPill(
                            stringResource(R.string.app_center_status_suspended),
                            tileAmber,
                            Icons.Default.PauseCircle
                        )
                    }
                }
            )
            // FlowRow moves buttons onto further lines when they don't fit the card's width, which
            // is why the function opts in to ExperimentalLayoutApi.
            FlowRow(
                Modifier.fillMaxWidth().padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Block and suspend are separate toggles, and each shows its release button while
                // it is active. An app that is both blocked and suspended therefore offers both
                // releases, and these buttons appear even for apps that are not installed.
                if (appInfo.isBlocked) {
                    SecondaryButton(stringResource(R.string.app_center_release_block), onUnblock)
                } else {
                    SecondaryButton(stringResource(R.string.app_center_action_block), onBlock)
                }
                if (appInfo.isSuspended) {
                    SecondaryButton(stringResource(R.string.app_center_release_suspend), onUnsuspend)
                } else {
                    SecondaryButton(stringResource(R.string.app_center_action_suspend), onSuspend)
                }
                // The uninstall button needs both flags, so an app that is not installed, or one
                // with canUninstall false, gets no uninstall button.
                if (appInfo.isInstalled && appInfo.canUninstall) {
                    GhostButton(stringResource(R.string.app_center_action_uninstall), onUninstall)
                }
            }
        }
    }
}
