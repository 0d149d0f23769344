package com.miratra.mdm.firewall.data

import com.miratra.mdm.firewall.model.ConnectionEvent

/** The destinations apps reached, one row per destination, port, protocol and decision. */
interface ConnectionHistoryRepository {
    /** Adds [event] to its row under [normalizedDestination], counting it and moving its last-seen time. */
    suspend fun record(event: ConnectionEvent, normalizedDestination: String)
}
