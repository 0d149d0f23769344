/*
 * Builds the action row of the top app bar. It holds an add-package button tied to the shared
 * dialog flag, then a filter menu that shows the current filter from UI state. Filter choices
 * reach the view model through FilterChangeHandler. The composable content is exposed as a
 * Function3 of row scope, composer and changed flags.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import com.miratra.mdm.appblocker.AppBlockerUiState
import com.miratra.mdm.appblocker.AppBlockerViewModel

internal class TopAppBarActions(
    private val showAddPackageDialogDelegate: MutableState<Boolean>,
    private val uiStateDelegate: State<AppBlockerUiState>,
    private val viewModel: AppBlockerViewModel,
) : Function3<RowScope, Composer, Int, Unit> {
    /**
     * uiStateDelegate is read inside the content, so the menu shows whatever filter the state
     * holds at each composition.
     */
    private val content: @Composable RowScope.() -> Unit = {
        AddPackageIconButton(showAddPackageDialogDelegate)(this, currentComposer, 0)
        FilterMenu(uiStateOf(uiStateDelegate).currentFilter, FilterChangeHandler(viewModel))
    }

    /**
     * The same ComposableLambda cast lets the row content run with an explicit composer.
     */
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(rowScope, composer, changed)
    }
}
