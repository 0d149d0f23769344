package com.miratra.mdm.services

// Function wrapper around BlockerVpnService.isDeviceWideBlocked.
internal class DeviceWideBlockedFunction(private val receiver: BlockerVpnService) : (String) -> Boolean {
    /**
     * Keeps a strong reference to the service while the wrapper lives.
     */
    override fun invoke(p1: String): Boolean = receiver.isDeviceWideBlocked(p1)
}
