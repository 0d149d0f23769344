/*
 * Passes each string it receives to the view model's setSearch.
 */
package com.miratra.mdm.ui.screens.logs

internal class LogsSearchHandler(private val viewModel: LogsViewModel) : Function1<String, Unit> {
    override fun invoke(it: String) {
        this.viewModel.setSearch(it)
    }
}
