/*
 * Turns an item-based grid span lambda into an index lookup: it resolves items[index] and calls
 * span with the given scope.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class KioskScreenItemSpan(
    val span: LazyGridItemSpanScope.(container: Any) -> GridItemSpan,
    val items: List<Any>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
