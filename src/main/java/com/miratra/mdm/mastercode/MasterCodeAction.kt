package com.miratra.mdm.mastercode

/**
 * An action a master code can grant.
 *
 * The issuer name is part of the signed preimage, so a signature only verifies for the
 * action it was issued for. Renaming one would invalidate every code already issued, so it
 * is fixed separately from the constant names.
 */
enum class MasterCodeAction(val wireValue: Int, val issuerName: String) {
    RESET_PASSWORD(1, "reset-password"),

    REMOVE(2, "remove"),
    ;

    companion object {
        /**
         * Returns null for any wire value not listed here, so callers must handle unknown actions.
         */
        fun fromWire(value: Int): MasterCodeAction? = entries.firstOrNull { it.wireValue == value }
    }
}
