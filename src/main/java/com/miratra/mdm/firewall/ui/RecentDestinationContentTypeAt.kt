/*
 * Adapts a per-entry content type function to an index-based one by looking up items.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.model.ConnectionHistory

internal fun RecentDestinationContentTypeAt(
    contentType: (ConnectionHistory) -> Any?,
    items: List<ConnectionHistory>
): (Int) -> Any? = { index -> contentType(items[index]) }
