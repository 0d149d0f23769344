package com.miratra.mdm.firewall.data

import com.miratra.mdm.firewall.engine.RuleEvaluator
import com.miratra.mdm.firewall.model.ConnectionEvent
import com.miratra.mdm.utils.log.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Records what the tunnel sees without holding it up: events queue up and one IO coroutine writes
 * them in the order they were seen, so a row's first and last sightings stay in order.
 */
@Singleton
class ConnectionHistoryRecorder @Inject constructor(
    private val repository: ConnectionHistoryRepository,
) {
    private val pending = Channel<Pair<ConnectionEvent, String>>(Channel.UNLIMITED)

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            for ((event, destination) in pending) {
                runCatching { repository.record(event, destination) }
                    .onFailure { Log.w(TAG, "Could not record a connection: ${it.javaClass.simpleName}") }
            }
        }
    }

    fun record(event: ConnectionEvent) {
        // A connection is grouped under its domain when one is known, else under its address.
        val destination = event.domain?.let { runCatching { RuleEvaluator.normalizeDomain(it) }.getOrNull() }
            ?: event.destinationIp
        pending.trySend(event to destination)
    }

    private companion object {
        const val TAG = "ConnectionHistory"
    }
}
