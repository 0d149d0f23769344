/*
 * Renders the blacklist filter chip at a lazy list index. invoke forwards the item scope, index,
 * composer and change flags to the composable content lambda. Selection compares against the
 * shared blacklistFilterState, the same state object handed to the click handler.
 */
package com.miratra.mdm.ministore.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import com.miratra.mdm.ui.theme.modernFilterChipColors

internal class FilterChipItem(
    private val items: List<BlacklistFilter>,
    private val excludedCount: Int,
    private val includedCount: Int,
    private val blacklistFilterState: MutableState<BlacklistFilter?>,
    private val state: State<MiniStoreUiState>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val filter = items[index]
        val count =
            when (filter) {
                BlacklistFilter.ALL -> state.value.allApps.size
                // EXCLUDED and INCLUDED use counts fixed at construction, so they change only with
                // a new FilterChipItem, while ALL reads allApps from state on each composition.
                BlacklistFilter.EXCLUDED -> excludedCount
                BlacklistFilter.INCLUDED -> includedCount
            }
        FilterChip(
            selected = blacklistFilterState.value == filter,
            onClick = remember(blacklistFilterState, filter.ordinal) {
                // filterChipClick runs only when the state object or the ordinal changes, and the
                // function it returns becomes onClick.
                filterChipClick(filter, blacklistFilterState)
            },
            label = { FilterChipLabel(filter, count) },
            shape = RoundedCornerShape(50),
            colors = modernFilterChipColors(),
        )
    }


    @Suppress("UNCHECKED_CAST")

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {

        (content as ComposableLambda).invoke(scope, index, composer, changed)

    }
}
