package com.miratra.mdm.provisioning.adb

/**
 * Outcome of one gate run: packages disabled, restored, and those still disabled.
 */
data class AccountGateReport(
    val disabled: List<String>,
    val restored: List<String>,
    val remainingDisabled: List<String>,
    val remainingAccountTypes: List<String>,
    val userCount: Int?,
    val ownerCommandOutput: String,
    val completed: Boolean,
    val abortedBeforeActivation: Boolean,
    /** True when the gate was skipped because the device has more than one user. */
    val skippedForMultipleUsers: Boolean = false
)
