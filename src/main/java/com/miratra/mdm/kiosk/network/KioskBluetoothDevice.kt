package com.miratra.mdm.kiosk.network

/**
 * An already-paired Bluetooth device; [isConnected] when it is active on the media or headset
 * profile.
 */
data class KioskBluetoothDevice(
    val name: String,
    val isConnected: Boolean,
)
