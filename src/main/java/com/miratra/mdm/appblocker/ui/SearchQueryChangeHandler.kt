/*
 * Sends every search text change to the view model as an OnSearchQueryChanged event, unchanged and
 * without delay.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerViewModel

internal class SearchQueryChangeHandler(
    private val viewModel: AppBlockerViewModel
) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onEvent(AppBlockerEvent.OnSearchQueryChanged(query))
    }
}
