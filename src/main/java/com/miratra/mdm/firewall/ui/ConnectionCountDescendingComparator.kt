/*
 * Orders history entries by connection count, largest first, by swapping the arguments passed to
 * compareValues.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.model.ConnectionHistory

internal class ConnectionCountDescendingComparator : Comparator<ConnectionHistory> {
    override fun compare(a: ConnectionHistory, b: ConnectionHistory): Int =
        compareValues(b.connectionCount, a.connectionCount)
}
