/*
 * Pairing and connect ports for wireless debugging; null marks an absent port, and NONE has
 * neither.
 */
package com.miratra.mdm.provisioning

data class WirelessDebugPorts(
    val pairingPort: Int?,
    val connectPort: Int?,
) {
    companion object {
        val NONE = WirelessDebugPorts(pairingPort = null, connectPort = null)
    }
}
