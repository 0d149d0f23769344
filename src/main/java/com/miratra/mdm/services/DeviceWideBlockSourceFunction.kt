package com.miratra.mdm.services

// Function wrapper around BlockerVpnService.deviceWideBlockSource.
internal class DeviceWideBlockSourceFunction(private val receiver: BlockerVpnService) : (String) -> String {
    /**
     * Delegates unchanged, with no caching; each call asks the service again.
     */
    override fun invoke(p1: String): String = receiver.deviceWideBlockSource(p1)
}
