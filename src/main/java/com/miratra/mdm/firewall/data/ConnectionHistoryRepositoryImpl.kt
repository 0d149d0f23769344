package com.miratra.mdm.firewall.data

import com.miratra.mdm.firewall.model.ConnectionEvent
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ConnectionHistoryRepositoryImpl @Inject constructor(
    private val dao: FirewallDao,
) : ConnectionHistoryRepository {

    override suspend fun record(event: ConnectionEvent, normalizedDestination: String) = dao.recordConnection(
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
}
