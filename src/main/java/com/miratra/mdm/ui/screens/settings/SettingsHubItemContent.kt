package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SettingsHubItemContent(
    private val items: List<SettingsGroup>,
    private val onOpenGroup: (String) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(lgis: LazyGridItemScope, index: Int) {
        val group = items[index]
        // Rebuilt only when the callback or group changes. A click reports group.key, not the
        // index.
        val onClick = remember(onOpenGroup, group) { { onOpenGroup(group.key) } }
        SettingsGroupTile(group = group, onClick = onClick)
    }
}
