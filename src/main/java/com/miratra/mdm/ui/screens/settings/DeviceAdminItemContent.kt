/*
 * Renders one device-admin row for each lazy-list index. invoke hands the item scope, index,
 * composer and change flags to the composable content, which reads items[index] and draws that row
 * in a full-width column.
 */
package com.miratra.mdm.ui.screens.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.miratra.mdm.ui.theme.RowDivider

internal class DeviceAdminItemContent(
    private val items: List<DeviceAdminItem>,
    private val onDeviceAdminSelected: (DeviceAdminItem) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val app = items[index]
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top, modifier = Modifier.fillMaxWidth()) {
            // Dividers go only between rows: index 0 has none, and index 1 and later get one above
            // the row.
            if (index > 0) RowDivider()
            // The click lambda is kept across recompositions and rebuilt only when the callback or
            // the item changes.
            val onClick = remember(onDeviceAdminSelected, app) {
                { onDeviceAdminSelected(app) }
            }
            DeviceAdminRow(item = app, onClick = onClick)
        }
    }

    override fun invoke(lis: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        (content as ComposableLambda).invoke(lis, index, composer, changed)
    }
}
