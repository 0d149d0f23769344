/*
 * Click handler for one list row that sends an OnToggleUnblockSelection event. The event carries
 * that row's package name, the same key BlockedAppItemContent checks against selectionForUnblock.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppInfo

internal class ToggleUnblockSelectionAction(
    private val viewModel: AppBlockerViewModel,
    private val appInfo: AppInfo
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(AppBlockerEvent.OnToggleUnblockSelection(appInfo.packageName))
    }
}
