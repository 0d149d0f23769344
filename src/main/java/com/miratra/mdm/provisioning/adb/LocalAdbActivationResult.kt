/*
 * Lists the possible results as a closed set. Command outcomes carry their captured output text,
 * protocol failures carry a reason and an optional stage, and every other result is a singleton
 * with no data.
 */
package com.miratra.mdm.provisioning.adb

internal sealed class LocalAdbActivationResult {
    data class CommandCompleted(val output: String) : LocalAdbActivationResult()
    data class CommandTimedOut(val output: String) : LocalAdbActivationResult()
    data object CommandRejected : LocalAdbActivationResult()
    data object ConnectionFailed : LocalAdbActivationResult()
    /**
     * The stage defaults to null when the failing step is not given.
     */
    data class ProtocolFailed(val reason: String, val stage: AdbAttemptStage? = null) : LocalAdbActivationResult()
    data object AuthorizationTimedOut : LocalAdbActivationResult()
    data object NotPaired : LocalAdbActivationResult()
}
