/*
 * Menu click handler that selects the ALL filter, then closes the menu.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState
import com.miratra.mdm.appblocker.AppFilterType

internal class FilterAllAction(
        private val onFilterSelected: (AppFilterType) -> Unit,
        private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onFilterSelected(AppFilterType.ALL)
        // This runs after the callback, so if the callback throws, the menu stays open.
        expanded.value = false
    }
}
