/*
 * Passes each change to the search text straight to the view model as an OnSearchQueryChanged
 * event, including empty text.
 */
package com.miratra.mdm.appblocker.ui

import com.miratra.mdm.appblocker.AppBlockerEvent
import com.miratra.mdm.appblocker.AppBlockerViewModel

internal class SearchQueryHandler(
    private val viewModel: AppBlockerViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.onEvent(AppBlockerEvent.OnSearchQueryChanged(query))
    }
}
