/*
 * Binds one history entry to the quick-block callback, giving a no-argument click handler.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.model.ConnectionHistory

internal fun RecentDestinationQuickBlockAction(
    onQuickBlock: (ConnectionHistory) -> Unit,
    history: ConnectionHistory
): () -> Unit = { onQuickBlock(history) }
