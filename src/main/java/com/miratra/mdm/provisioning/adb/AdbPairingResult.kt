package com.miratra.mdm.provisioning.adb

/**
 * Outcome of one pairing attempt.
 */
sealed class AdbPairingResult {

    /** The daemon accepted the code. */
    data object Paired : AdbPairingResult()

    /**
     * The code was empty, or the daemon did not accept it.
     */
    data object WrongCode : AdbPairingResult()

    /**
     * The daemon refused the connection, timed out, or closed before answering.
     */
    data object NotReachable : AdbPairingResult()

    /**
     * Any other failure, with a short reason.
     */
    data class Failed(val reason: String) : AdbPairingResult()
}
