/*
 * Fills the app selection lazy list from the current UI state, with one item per displayed app.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import com.miratra.mdm.appblocker.AppBlockerUiState
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppInfo

internal class AppSelectionItems(
    private val uiStateDelegate: State<AppBlockerUiState>,
    private val viewModel: AppBlockerViewModel,
) : Function1<LazyListScope, Unit> {
    override fun invoke(lazyListScope: LazyListScope) {
        // The state is read once per invocation, so the count, the keys and the rows all come from
        // the same list.
        val filteredApps: List<AppInfo> = uiStateOf(uiStateDelegate).displayedAppsForSelection
        lazyListScope.items(
            count = filteredApps.size,
            key = ItemKeyLookup(PackageNameSelector, filteredApps),
            contentType = ItemContentTypeLookup(ItemContentTypeNone, filteredApps),
            itemContent = { index ->
                AppItemContent(
                    items = filteredApps,
                    viewModel = viewModel,
                )(this, index, currentComposer, 0)
            }
        )
    }
}
