package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.miratra.mdm.appblocker.AppBlockerUiState
import com.miratra.mdm.appblocker.AppBlockerViewModel

internal class TopAppBarActions(
    private val showAddPackageDialogDelegate: MutableState<Boolean>,
    private val uiStateDelegate: State<AppBlockerUiState>,
    private val viewModel: AppBlockerViewModel,
) : Function3<RowScope, Composer, Int, Unit> {
    private val content: @Composable RowScope.() -> Unit = {
        // The click action is created once and kept across recompositions
        val function0 = remember { ShowAddPackageDialogAction(showAddPackageDialogDelegate) }
        IconButton(function0, content = ComposableSingletons.AppSelectionScreenKt.lambda_3)
        // The filter is read from state on every pass, while the change handler is built anew
        // each time rather than remembered.
        FilterMenu(uiStateOf(uiStateDelegate).currentFilter, FilterChangeHandler(viewModel))
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        (content as (RowScope, Composer, Int) -> Unit)(rowScope, composer, changed)
    }
}
