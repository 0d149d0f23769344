/*
 * Pairs a battery level value with whether the device is charging.
 */
package com.miratra.mdm.kiosk.utils

internal data class BatteryStatus(val level: Int, val isCharging: Boolean)
