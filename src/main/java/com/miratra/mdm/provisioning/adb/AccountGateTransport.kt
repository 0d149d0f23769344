/*
 * Channel the gate runs over; it is stored by name, so an unknown name reads back as null.
 */
package com.miratra.mdm.provisioning.adb

enum class AccountGateTransport {
    CLASSIC_ADB,
    WIRELESS_DEBUGGING,
    ROOT
}
