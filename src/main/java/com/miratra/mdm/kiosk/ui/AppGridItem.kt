/*
 * Renders one app tile in a lazy grid by looking up the AppInfo at the given index and passing it
 * to AppCard with a click callback and a right-to-left layout flag.
 */
package com.miratra.mdm.kiosk.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.kiosk.vm.KioskViewModel

class AppGridItem(
    private val items: List<AppInfo>,
    private val viewModel: KioskViewModel,
    private val systemDirection: LayoutDirection,
) {
    @Composable
    fun LazyGridItemScope.Content(index: Int) {
        val app = items[index]
        AppCard(
            app,
            { viewModel.onAppClick(app.packageName) },
            systemDirection == LayoutDirection.Rtl,
        )
    }
}
