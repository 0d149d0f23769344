package com.miratra.mdm.firewall.data

import com.miratra.mdm.firewall.model.ConnectionEvent
import com.miratra.mdm.firewall.model.ConnectionHistory
import com.miratra.mdm.firewall.model.MetadataSource
import com.miratra.mdm.firewall.model.NetworkType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

@Singleton
class ConnectionHistoryRepositoryImpl @Inject constructor(
    private val dao: FirewallDao,
) : ConnectionHistoryRepository {

    private val version = MutableStateFlow(0L)

    override val history: Flow<List<ConnectionHistory>> = version.map {
        dao.getRecentHistory(HISTORY_LIMIT).map { it.toModel() }
    }

    override suspend fun record(event: ConnectionEvent, normalizedDestination: String) {
        dao.recordConnection(
            packageName = event.packageName,
            uid = event.uid,
            normalizedDestination = normalizedDestination,
            domain = event.domain,
            destinationIp = event.destinationIp,
            destinationPort = event.destinationPort,
            protocol = event.protocol,
            seenAt = event.timestamp,
            decision = event.decision,
            decisionReason = event.decisionReason,
            metadataSource = event.metadataSource.name,
            networkType = event.networkType.name,
        )
        version.update { it + 1 }
    }

    override suspend fun clear() {
        dao.clearHistory()
        version.update { it + 1 }
    }

    private fun ConnectionHistoryEntity.toModel() = ConnectionHistory(
        id = id,
        packageName = packageName,
        uid = uid,
        normalizedDestination = normalizedDestination,
        domain = domain,
        destinationIp = destinationIp,
        destinationPort = destinationPort,
        protocol = protocol,
        firstSeenAt = firstSeenAt,
        lastSeenAt = lastSeenAt,
        connectionCount = connectionCount,
        lastDecision = lastDecision,
        decisionReason = decisionReason,
        metadataSource = MetadataSource.valueOf(metadataSource),
        networkType = NetworkType.valueOf(networkType),
    )

    private companion object {
        const val HISTORY_LIMIT = 500
    }
}
