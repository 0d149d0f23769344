/*
 * Draws the blocked-app row at a given list position, then a divider. The selected flag comes from
 * reading uiState.value.selectionForUnblock inside the composable, so a change in selection
 * recomposes the row.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import com.miratra.mdm.appblocker.AppBlockerUiState
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppInfo

internal class BlockedAppItemContent(
    private val items: List<AppInfo>,
    private val uiState: State<AppBlockerUiState>,
    private val viewModel: AppBlockerViewModel
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * index must fall within items. BlockedAppsListContent sizes the list from the same list, and
     * any index past its end throws IndexOutOfBoundsException.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val info = items[index]
        BlockedAppRow(
            info = info,
            selected = info.packageName in uiState.value.selectionForUnblock,
            onToggle = ToggleUnblockSelectionAction(viewModel, info)
        )
        HorizontalDivider()
    }

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }
}
