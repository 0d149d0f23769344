/*
 * Turns a selection toggle for one app into an OnAppSelectionChanged event for the view model,
 * carrying that app's package name and the new selected state.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppInfo

internal class AppSelectionChangeHandler(
    private val viewModel: AppBlockerViewModel,
    private val appInfo: AppInfo,
) : Function1<Boolean, Unit> {
    override fun invoke(selected: Boolean) {
        viewModel.onEvent(AppBlockerEvent.OnAppSelectionChanged(appInfo.packageName, selected))
    }
}
