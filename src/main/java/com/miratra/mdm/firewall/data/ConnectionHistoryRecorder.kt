package com.miratra.mdm.firewall.data

import com.miratra.mdm.firewall.engine.RuleEvaluator
import com.miratra.mdm.firewall.model.ConnectionEvent
import com.miratra.mdm.utils.log.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

/** Records what the tunnel sees without holding it up: each event is written on an IO coroutine. */
@Singleton
class ConnectionHistoryRecorder @Inject constructor(
    private val repository: ConnectionHistoryRepository,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun record(event: ConnectionEvent) {
        // A connection is grouped under its domain when one is known, else under its address.
        val destination = event.domain?.let { runCatching { RuleEvaluator.normalizeDomain(it) }.getOrNull() }
            ?: event.destinationIp
        scope.launch {
            runCatching { repository.record(event, destination) }
                .onFailure { Log.w(TAG, "Could not record a connection: ${it.javaClass.simpleName}") }
        }
    }

    private companion object {
        const val TAG = "ConnectionHistory"
    }
}
