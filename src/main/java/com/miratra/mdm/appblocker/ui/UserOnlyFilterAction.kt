/*
 * Menu action for the user-apps-only choice. It reports USER_ONLY to the filter callback, then
 * sets the menu's expanded flag to false so the menu closes.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState
import com.miratra.mdm.appblocker.AppFilterType

internal class UserOnlyFilterAction(
    private val onFilterSelected: Function1<AppFilterType, Unit>,
    private val expandedDelegate: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        onFilterSelected.invoke(AppFilterType.USER_ONLY)
        setFilterMenuExpanded(expandedDelegate, false)
    }
}
