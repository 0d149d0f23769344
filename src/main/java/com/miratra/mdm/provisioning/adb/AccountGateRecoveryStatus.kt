/*
 * Recovery phases stored by name; IDLE is also the fallback for a missing or unreadable value.
 */
package com.miratra.mdm.provisioning.adb

enum class AccountGateRecoveryStatus {
    IDLE,
    IN_PROGRESS,
    INCOMPLETE
}
