/*
 * Menu click handler that selects the LAUNCHER_ONLY filter, then closes the menu.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState
import com.miratra.mdm.appblocker.AppFilterType

/**
 * Because the class implements () -> Unit, an instance can be passed anywhere a no-argument click
 * lambda is expected.
 */
internal class FilterLauncherOnlyAction(
        private val onFilterSelected: (AppFilterType) -> Unit,
        private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onFilterSelected(AppFilterType.LAUNCHER_ONLY)
        expanded.value = false
    }
}
