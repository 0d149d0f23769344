package com.miratra.mdm.kiosk.network

/**
 * One Wi-Fi network of the kiosk's list, saved ([networkId] set) or only seen by a scan.
 * [signalLevel] is 0..4, or null when the network is out of range.
 */
data class KioskWifiNetwork(
    val ssid: String,
    val networkId: Int?,
    val secured: Boolean,
    val isConnected: Boolean,
    val signalLevel: Int?,
) {
    val isSecured: Boolean get() = secured

    /** Saved networks connect through [KioskNetworkController.connectToSaved]; others must be joined. */
    val isSaved: Boolean get() = networkId != null
}
