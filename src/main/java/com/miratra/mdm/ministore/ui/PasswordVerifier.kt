/*
 * Checks a supplied password with the view model's PasswordManager, and verify suspends and
 * returns that manager's result unchanged.
 */
package com.miratra.mdm.ministore.ui

import com.miratra.mdm.security.PasswordManager

class PasswordVerifier(
    private val model: MiniStoreViewModel,
    private val password: String,
) {

    suspend fun verify(): Boolean {
        val manager: PasswordManager = model.passwordManager
        return manager.verifyPassword(password)
    }
}
