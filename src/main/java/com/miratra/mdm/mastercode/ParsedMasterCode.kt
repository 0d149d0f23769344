package com.miratra.mdm.mastercode

/**
 * Outcome of parsing a master code: an accepted action with its id, or a rejection reason.
 */
sealed interface ParsedMasterCode {
    data class Verified(val action: MasterCodeAction, val codeId: String) : ParsedMasterCode

    data class Rejected(val reason: MasterCodeResult) : ParsedMasterCode
}
