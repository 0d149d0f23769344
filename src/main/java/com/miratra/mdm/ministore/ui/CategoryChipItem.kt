package com.miratra.mdm.ministore.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.miratra.mdm.ui.theme.modernFilterChipColors

private class CategoryChipItem(
    private val items: List<MiniStoreCategory>,
    private val viewModel: MiniStoreViewModel,
    private val state: State<MiniStoreUiState>,
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]
        // The when has no else branch, so a new MiniStoreCategory value won't compile until it
        // gets a count.
        val count =
            when (category) {
                // ALL shows updateCount, not userAppCount plus systemAppCount.
                MiniStoreCategory.ALL -> state.value.updateCount
                MiniStoreCategory.USER -> state.value.userAppCount
                MiniStoreCategory.SYSTEM -> state.value.systemAppCount
            }
        FilterChip(
            selected = state.value.selectedCategory == category,
            onClick = remember(viewModel, category.ordinal) {
                categoryChipClick(viewModel, category)
            },
            label = { CategoryChipLabel(category, count) },
            shape = RoundedCornerShape(50),
            colors = modernFilterChipColors(),
        )
    }
}
