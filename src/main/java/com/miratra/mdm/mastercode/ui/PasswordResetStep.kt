package com.miratra.mdm.mastercode.ui

/**
 * Etape du flow de reinitialisation par code.
 *
 * - CODE          : saisie du code.
 * - NEW_PASSWORD  : saisie du nouveau mot de passe + confirmation.
 * - DONE          : succes terminal.
 */

internal enum class PasswordResetStep {
    /**
     * Declaration order follows the flow; CODE is the UI state's default.
     */
    CODE, NEW_PASSWORD, DONE
}
