package com.miratra.mdm.kiosk.network

/**
 * Outcome of a Wi-Fi or Bluetooth action of [KioskNetworkController].
 *
 * - [BLOCKED_BY_POLICY] – a user restriction forbids the change.
 * - [NOT_DEVICE_OWNER] – the change needs device owner, which this app is not.
 */
enum class KioskNetworkResult { OK, FAILED, BLOCKED_BY_POLICY, NOT_DEVICE_OWNER }
