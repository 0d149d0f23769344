/*
 * Enumerates the kinds of network connection a device can report, including none.
 */
package com.miratra.mdm.kiosk.utils

enum class NetworkStatus { WIFI, CELLULAR, OTHER, NONE }
