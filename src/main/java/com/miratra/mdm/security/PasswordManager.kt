/*
 * Stores and checks two secrets, an admin password and an optional numeric kiosk code, as BCrypt
 * hashes with cost 12 kept in SettingsRepository. Both check methods read the stored hash and
 * share the private verify helper, so a missing hash gives false rather than an error.
 */
package com.miratra.mdm.security

import at.favre.lib.crypto.bcrypt.BCrypt
import com.miratra.mdm.data.repository.SettingsRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PasswordManager @Inject constructor(
    private val settingsRepository: SettingsRepository
) {

    suspend fun createAndSavePassword(password: String) {
        val hash = BCrypt.withDefaults().hashToString(12, password.toCharArray())
        settingsRepository.setPasswordHash(hash)
    }

    /**
     * Verify [password] against the stored admin-password hash.
     *
     * A donation-unlock code (see [DonationUnlock]) is also accepted here and
     * succeeds regardless of the stored hash.
     */
    suspend fun verifyPassword(password: String): Boolean {
        // Runs before any hash lookup, so a code accepted by DonationUnlock returns true even when
        // no password hash is stored.
        if (DonationUnlock.consume(password)) {
            return true
        }
        val storedHash = settingsRepository.getPasswordHash() ?: return false
        return verify(password, storedHash)
    }

    private fun verify(provided: String, storedHash: String): Boolean {
        // A malformed stored hash that makes the verifier throw counts as a mismatch.
        return runCatching {
            BCrypt.verifyer().verify(provided.toCharArray(), storedHash).verified
        }.getOrDefault(false)
    }

    /**
     * Needs both completed setup and a stored hash; a hash saved before setup completes still
     * reports false.
     */
    suspend fun isPasswordSet(): Boolean = settingsRepository.isSetupComplete() && settingsRepository.getPasswordHash() != null

    /**
     * Example: "0123" passes, "123" fails on length and "12a4" fails on digits.
     */
    fun isValidKioskCode(code: String): Boolean = code.length >= MIN_KIOSK_CODE_LENGTH && code.all(Char::isDigit)

    suspend fun setKioskCode(code: String?) {
        // Null or empty clears the kiosk code instead of failing validation.
        if (code.isNullOrEmpty()) {
            settingsRepository.setKioskCodeHash(null)
            return
        }
        // Throws IllegalArgumentException for short or non-numeric codes.
        require(isValidKioskCode(code)) { "Kiosk code must be at least $MIN_KIOSK_CODE_LENGTH digits" }
        val hash = BCrypt.withDefaults().hashToString(12, code.toCharArray())
        settingsRepository.setKioskCodeHash(hash)
    }
    
    suspend fun isKioskCodeSet(): Boolean {
        return settingsRepository.getKioskCodeHash() != null
    }

    suspend fun verifyKioskCode(code: String): Boolean {
        val storedHash = settingsRepository.getKioskCodeHash() ?: return false
        return verify(code, storedHash)
    }

    companion object {
        const val MIN_KIOSK_CODE_LENGTH = 4
    }
}
