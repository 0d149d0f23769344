package com.miratra.mdm.services

import com.miratra.mdm.firewall.data.ConnectionHistoryRecorder
import com.miratra.mdm.firewall.model.ConnectionEvent

// Function wrapper around ConnectionHistoryRecorder.record.
internal class ConnectionRecordFunction(private val receiver: ConnectionHistoryRecorder) : (ConnectionEvent) -> Unit {
    /**
     * Every event goes straight to the recorder with no filtering or batching.
     */
    override fun invoke(p1: ConnectionEvent) {
        receiver.record(p1)
    }
}
