/*
 * Composes one recent-destination row for the entry at index, with its app label, formatted time
 * and quick-block click.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.miratra.mdm.firewall.model.ConnectionHistory
import java.text.DateFormat
import java.util.Date

@Composable
internal fun LazyItemScope.RecentDestinationItem(
    index: Int, 
    items: List<ConnectionHistory>, 
    appNames: Map<String, String>, 
    dateFormat: DateFormat, 
    onQuickBlock: (ConnectionHistory) -> Unit
) 
{
    val history = items[index]
    // Null when the package has no known name.
    val appLabel = appNames[history.packageName]
    val timestamp = dateFormat.format(Date(history.lastSeenAt))
    // Rebuilt only when the callback or entry changes, keeping the click handler stable across
    // recompositions.
    val onClick = remember(onQuickBlock, history) { RecentDestinationQuickBlockAction(onQuickBlock, history) }
    RecentDestinationRow(history, appLabel, timestamp, onClick)
}
