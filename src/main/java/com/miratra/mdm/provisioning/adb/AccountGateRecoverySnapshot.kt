/*
 * Immutable view of the stored recovery state; its defaults are exactly what an empty store reads
 * back as, and any status other than IDLE counts as needing attention.
 */
package com.miratra.mdm.provisioning.adb

data class AccountGateRecoverySnapshot(
    val status: AccountGateRecoveryStatus = AccountGateRecoveryStatus.IDLE,
    val transport: AccountGateTransport? = null,
    val port: Int? = null,
    val remainingDisabled: List<String> = emptyList(),
    val updatedAtMillis: Long = 0L
) {
    val requiresAttention: Boolean
        get() = status != AccountGateRecoveryStatus.IDLE
}
