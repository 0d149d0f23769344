/*
 * Adapts a span function that takes an item to the index-based form a lazy grid uses. The span
 * scope passes through unchanged, and the item is looked up as items[index].
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class SettingsHubSpan(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(span: LazyGridItemSpanScope, index: Int): GridItemSpan = this.span.invoke(span, items[index])
}
