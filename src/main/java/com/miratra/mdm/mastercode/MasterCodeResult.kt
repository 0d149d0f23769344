package com.miratra.mdm.mastercode

/** Outcome of attempting to redeem a master code. */
sealed interface MasterCodeResult {
    /** The code is genuine, unused, and authorizes [action]. */
    data class Accepted(val action: MasterCodeAction) : MasterCodeResult

    /** The code could not be decoded or verified. */
    object Malformed : MasterCodeResult

    /** Generated for a different device `challenge`. */
    object WrongDevice : MasterCodeResult

    /** Outside its validity window. */
    object Expired : MasterCodeResult

    /** Already redeemed once (replay). */
    object AlreadyUsed : MasterCodeResult

    /** Genuine code, but for a different action than the one expected. */
    object WrongAction : MasterCodeResult
}
