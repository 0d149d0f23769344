/*
 * Forwards each filter chosen in the UI to the view model as an OnFilterChanged event.
 * TopAppBarActions hands it to FilterMenu.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppFilterType

internal class FilterChangeHandler(
    private val viewModel: AppBlockerViewModel,
) : Function1<AppFilterType, Unit> {
    override fun invoke(filter: AppFilterType) {
        viewModel.onEvent(AppBlockerEvent.OnFilterChanged(filter))
    }
}
