/*
 * Sends OnUnblockSelectedRequest to the view model on each call. The event carries no package
 * names of its own.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerViewModel

internal class UnblockSelectedAction(
    private val viewModel: AppBlockerViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onEvent(AppBlockerEvent.OnUnblockSelectedRequest)
    }
}
