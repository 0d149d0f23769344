/*
 * Renders one row of the app selection list. It looks up the AppInfo at the given index and draws
 * an AppSelectionRow, whose selection changes reach the view model through
 * AppSelectionChangeHandler, then draws a divider under the row. The class wraps that composable
 * lambda in the Function4 shape that lazy list item content expects.
 */
package com.miratra.mdm.appblocker.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import com.miratra.mdm.appblocker.AppBlockerViewModel
import com.miratra.mdm.appblocker.AppInfo

internal class AppItemContent(
    private val items: List<AppInfo>,
    private val viewModel: AppBlockerViewModel,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * index must lie within items, since items.get throws for an out-of-range value.
     */
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val appInfo = items.get(index)
        AppSelectionRow(
            appInfo,
            AppSelectionChangeHandler(
                viewModel = viewModel,
                appInfo = appInfo,
            ),
        )
        HorizontalDivider()
    }

    /**
     * Casting content to ComposableLambda lets it be called with an explicit composer and changed
     * flags.
     */
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        (content as ComposableLambda).invoke(scope, index, composer, changed)
    }
}
