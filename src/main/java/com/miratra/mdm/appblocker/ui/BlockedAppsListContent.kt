/*
 * Fills a lazy list with one item per blocked app. Each item is keyed by whatever
 * PackageNameSelector returns for that app, has no content type, and is drawn through
 * BlockedAppItemContent.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import com.miratra.mdm.appblocker.AppBlockerUiState
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppInfo

internal class BlockedAppsListContent(
    private val blockedApps: List<AppInfo>,
    private val uiState: State<AppBlockerUiState>,
    private val viewModel: AppBlockerViewModel
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            count = blockedApps.size,
            key = ItemKeyProvider(PackageNameSelector, blockedApps),
            contentType = ItemContentTypeProvider(NoContentType, blockedApps),
            itemContent = { index -> BlockedAppItemContent(blockedApps, uiState, viewModel)(this, index, currentComposer, 0) }
        )
    }
}
