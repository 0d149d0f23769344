package com.miratra.mdm.firewall.data

import com.miratra.mdm.firewall.model.ConnectionEvent
import com.miratra.mdm.firewall.model.ConnectionHistory
import kotlinx.coroutines.flow.Flow

/** The destinations apps reached, one row per destination, port, protocol and decision. */
interface ConnectionHistoryRepository {
    /** The most recently seen rows, newest first, then again after every change. */
    val history: Flow<List<ConnectionHistory>>

    /** Adds [event] to its row under [normalizedDestination], counting it and moving its last-seen time. */
    suspend fun record(event: ConnectionEvent, normalizedDestination: String)

    suspend fun clear()
}
