package com.miratra.mdm.provisioning

/**
 * The mDNS service types used for wireless debugging:
 * - [PAIRING]: the pairing endpoint.
 * - [CONNECT]: the connect endpoint.
 */
enum class WirelessDebugService(val serviceType: String) {
    /**
     * These strings must exactly match the service types advertised over mDNS.
     */
    PAIRING("_adb-tls-pairing._tcp"),
    CONNECT("_adb-tls-connect._tcp"),
}
