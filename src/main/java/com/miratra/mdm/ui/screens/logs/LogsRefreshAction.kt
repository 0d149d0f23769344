/*
 * Wraps the view model's refresh call as a no-argument function.
 */
package com.miratra.mdm.ui.screens.logs

internal class LogsRefreshAction(private val viewModel: LogsViewModel) : Function0<Unit> {
    override fun invoke() {
        this.viewModel.refresh()
    }
}
