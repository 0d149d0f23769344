/*
 * Draws one settings group tile for each grid index. invoke hands the scope, index, composer and
 * change flags to the composable content, which reads items[index] and renders it with
 * SettingsGroupTile.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember

internal class SettingsHubItemContent(
    private val items: List<SettingsGroup>,
    private val onOpenGroup: (String) -> Unit,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    private val content: @Composable LazyGridItemScope.(Int) -> Unit = { index ->
        val group = items[index]
        val onClick = remember(onOpenGroup, group) { { onOpenGroup(group.key) } }
        SettingsGroupTile(group = group, onClick = onClick)
    }

    override fun invoke(lgis: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(lgis, index, composer, changed)
    }
}
