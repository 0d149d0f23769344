/*
 * Click action that sends a single OnSaveRequest event to the view model and takes no arguments.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerViewModel

internal class SaveRequestAction(
    private val viewModel: AppBlockerViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.onEvent(AppBlockerEvent.OnSaveRequest)
    }
}
