package com.miratra.mdm.appblocker.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.miratra.mdm.appblocker.AppBlockerUiState

/** The screen's state as read by the classes that hold its delegate. */
internal fun uiStateOf(uiState: State<AppBlockerUiState>): AppBlockerUiState = uiState.value

internal fun setShowAddPackageDialog(showAddPackageDialog: MutableState<Boolean>, value: Boolean) {
    showAddPackageDialog.value = value
}

internal fun setFilterMenuExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}
