/*
 * Exposes both blocklist repositories from the singleton Hilt component, so the refresh worker can
 * obtain them through EntryPointAccessors.
 */
package com.miratra.mdm.dns.background

import com.miratra.mdm.dns.DnsBlocklistRepository
import com.miratra.mdm.dns.WebsiteBlockRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface DnsBlocklistWorkerEntryPoint {
    fun repository(): DnsBlocklistRepository
    fun websiteBlockRepository(): WebsiteBlockRepository
}
