/*
 * Menu click handler that selects the ALL_EXCEPT_CORE filter, then closes the menu.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState
import com.miratra.mdm.appblocker.AppFilterType

internal class FilterAllExceptCoreAction(
        private val onFilterSelected: (AppFilterType) -> Unit,
        private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onFilterSelected(AppFilterType.ALL_EXCEPT_CORE)
        // Writing false to the shared Compose state makes every reader of expanded recompose with
        // the menu collapsed.
        expanded.value = false
    }
}
