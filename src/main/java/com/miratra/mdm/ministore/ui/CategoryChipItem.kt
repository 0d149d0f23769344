/*
 * Renders the filter chip for the category at a lazy list index. Its content lambda reads the
 * count and the selection from the current UI state. invoke passes the item scope, index, composer
 * and change flags straight to that lambda through ComposableLambda.
 */
package com.miratra.mdm.ministore.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import com.miratra.mdm.ui.theme.modernFilterChipColors

internal class CategoryChipItem(
    private val items: List<MiniStoreCategory>,
    private val viewModel: MiniStoreViewModel,
    private val state: State<MiniStoreUiState>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val category = items[index]
        val count =
            when (category) {
                // The when must stay exhaustive over the enum; ALL shows updateCount rather than
                // userAppCount plus systemAppCount.
                MiniStoreCategory.ALL -> state.value.updateCount
                MiniStoreCategory.USER -> state.value.userAppCount
                MiniStoreCategory.SYSTEM -> state.value.systemAppCount
            }
        FilterChip(
            selected = state.value.selectedCategory == category,
            onClick = remember(viewModel, category.ordinal) {
                // categoryChipClick runs only when viewModel or the ordinal changes, and the
                // function it returns becomes onClick.
                categoryChipClick(viewModel, category)
            },
            label = { CategoryChipLabel(category, count) },
            shape = RoundedCornerShape(50),
            colors = modernFilterChipColors(),
        )
    }


    @Suppress("UNCHECKED_CAST")

    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {

        (content as ComposableLambda).invoke(scope, index, composer, changed)

    }
}
