/*
 * Draws the protection card for the app at a given list index and turns each card action into
 * view-model events. Block and suspend send a change marking the package, then a save request.
 * Unblock and unsuspend send a selection toggle, then the matching selected-items request.
 * Uninstall sends one request carrying the full app info.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppInfo

class AppSelectionItemContent(
    private val items: List<AppInfo>,
    private val viewModel: AppBlockerViewModel
) {
    /**
     * Operator extension on the item scope, so a lazy list item calls it as content(index).
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or the list lookup throws.
        val appInfo = items[index]

        ProtectionAppCard(
            appInfo = appInfo,
            onBlock = {
                viewModel.onEvent(AppBlockerEvent.OnAppSelectionChanged(appInfo.packageName, true))
                viewModel.onEvent(AppBlockerEvent.OnSaveRequest)
            },
            onUnblock = {
                viewModel.onEvent(AppBlockerEvent.OnToggleUnblockSelection(appInfo.packageName))
                viewModel.onEvent(AppBlockerEvent.OnUnblockSelectedRequest)
            },
            onSuspend = {
                viewModel.onEvent(AppBlockerEvent.OnAppSuspensionChanged(appInfo.packageName, true))
                viewModel.onEvent(AppBlockerEvent.OnSaveRequest)
            },
            onUnsuspend = {
                viewModel.onEvent(
                    AppBlockerEvent.OnToggleUnsuspendSelection(
                        appInfo.packageName
                    )
                )
                viewModel.onEvent(AppBlockerEvent.OnUnsuspendSelectedRequest)
            },
            onUninstall = {
                viewModel.onEvent(AppBlockerEvent.OnRequestUninstall(appInfo))
            }
        )
    }
}
