/*
 * Shows a filter icon button that opens a dropdown of four app filters. The menu's open flag lives
 * inside this composable. Each item is handed its own action, built from onFilterSelected and that
 * flag, as its click handler. The caller owns the chosen filter and passes it back as
 * currentFilter, and that value decides which item carries the check mark.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.AppFilterType

/** The top bar's filter button and its menu of app types; the current one is checked. */
@Composable
fun FilterMenu(currentFilter: AppFilterType, onFilterSelected: (AppFilterType) -> Unit) {
    // Kept with remember, so the open flag lasts while this composable stays in the composition,
    // and it starts closed.
    val expanded = remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { setFilterMenuExpanded(expanded, true) }) {
            Icon(Icons.Default.FilterList, contentDescription = stringResource(R.string.app_selection_desc_filter))
        }
        // A dismissal closes the menu through the same setter the button uses to open it.
        DropdownMenu(expanded = expanded.value, onDismissRequest = { setFilterMenuExpanded(expanded, false) }) {
            // An item is checked only when currentFilter equals its type, so at most one of the
            // four shows a check.
            FilterMenuItem(
                stringResource(R.string.app_selection_filter_user),
                currentFilter == AppFilterType.USER_ONLY,
                UserOnlyFilterAction(onFilterSelected, expanded)
            )
            FilterMenuItem(
                stringResource(R.string.app_selection_filter_all_except_core),
                currentFilter == AppFilterType.ALL_EXCEPT_CORE,
                FilterAllExceptCoreAction(onFilterSelected, expanded)
            )
            FilterMenuItem(
                stringResource(R.string.app_selection_filter_launcher),
                currentFilter == AppFilterType.LAUNCHER_ONLY,
                FilterLauncherOnlyAction(onFilterSelected, expanded)
            )
            FilterMenuItem(
                stringResource(R.string.app_selection_filter_all),
                currentFilter == AppFilterType.ALL,
                FilterAllAction(onFilterSelected, expanded)
            )
        }
    }
}

@Composable
private fun FilterMenuItem(text: String, selected: Boolean, onClick: () -> Unit) {
    // The check icon is decorative and has no content description, and unselected items pass no
    // leading icon at all.
    DropdownMenuItem(
        text = { Text(text) },
        onClick = onClick,
        leadingIcon = if (selected) {
            { Icon(Icons.Default.Check, contentDescription = null) }
        } else null
    )
}
