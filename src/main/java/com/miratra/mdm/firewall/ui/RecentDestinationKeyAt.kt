/*
 * Adapts a per-entry key function to an index-based one by looking up items.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.model.ConnectionHistory

internal fun RecentDestinationKeyAt(
    key: (ConnectionHistory) -> Any,
    items: List<ConnectionHistory>
): (Int) -> Any = { index -> key(items[index]) }
