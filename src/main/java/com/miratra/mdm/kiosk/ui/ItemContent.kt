/*
 * Renders one lazy-list row: the item at the index is cast to AppInfo, flagged selected when its
 * package name is in the state's selected packages, and passed to AppSelectItem with a toggle
 * action. invoke forwards the scope, index, composer and change flags to that lambda.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.kiosk.vm.KioskAppSelectionViewModel

public class ItemContent(
    private val items: List<*>,
    private val viewModel: KioskAppSelectionViewModel,
    private val uiStateDelegate: State<*>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val app: AppInfo = items.get(index) as AppInfo
        val isSelected: Boolean = uiStateOf(uiStateDelegate).selectedPackages.contains(app.packageName)
        val onToggle = remember(viewModel, app) { ToggleAppAction(viewModel, app) }
        AppSelectItem(app, isSelected, onToggle)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }
}
