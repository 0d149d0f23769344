/*
 * Renders one configuration string as the content of a full-width card inside a lazy list item.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.miratra.mdm.ui.theme.SoftCard

@Composable
internal fun LazyItemScope.FirewallConfigurationItem(index: Int, items: List<String>) {
    // The index must lie within items, otherwise the lookup throws.
    val item = items[index]
    SoftCard(Modifier.fillMaxWidth(), 20.dp, 1.dp) { FirewallConfigurationSoftCardContent(item) }
}
