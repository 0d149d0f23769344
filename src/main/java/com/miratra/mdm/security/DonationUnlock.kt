package com.miratra.mdm.security

import android.content.Context
import android.content.SharedPreferences
import java.security.SecureRandom

/**
 * Gate for the "donate to unlock" path. The enabled flag and the pending request id live in
 * SharedPreferences; the one-time token lives only in memory.
 */
object DonationUnlock {

    private const val PREFS_NAME = "secure_guard_prefs"
    private const val KEY_ENABLED = "donation_unlock_enabled"
    private const val KEY_PENDING_REQUEST = "donation_unlock_pending_request"
    private const val KEY_PENDING_AT = "donation_unlock_pending_at"

    const val AMOUNT_SHEKELS = 200

    /** A remembered pending request is dropped after a day. */
    private const val PENDING_TTL_MS = 24 * 60 * 60 * 1000L

    /**
     * Every minted token starts with this prefix, followed by 48 lowercase hex characters, two per
     * random byte.
     */
    private const val TOKEN_PREFIX = "\u0000donation:"

    /** A minted token is only accepted this long after it was minted. */
    private const val TOKEN_TTL_MS = 30_000L

    @Volatile private var pendingToken: String? = null
    @Volatile private var pendingTokenAt: Long = 0L

    fun isEnabled(context: Context): Boolean =
            prefs(context).getBoolean(KEY_ENABLED, false)

    fun setEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply()
        // Disabling drops the in-memory token so it can no longer be consumed; the remembered
        // request stays.
        if (!enabled) pendingToken = null
    }

    /** The remembered pending request, or null when there is none or it has expired. */
    fun pendingRequest(context: Context): String? {
        val prefs = prefs(context)
        val request = prefs.getString(KEY_PENDING_REQUEST, null) ?: return null
        // With no stored time the default 0 makes the age the whole epoch time, so the request is
        // dropped.
        val age = System.currentTimeMillis() - prefs.getLong(KEY_PENDING_AT, 0L)
        if (age > PENDING_TTL_MS) {
            clearPendingRequest(context)
            return null
        }
        return request
    }

    fun rememberPendingRequest(context: Context, requestId: String) {
        prefs(context)
                .edit()
                .putString(KEY_PENDING_REQUEST, requestId)
                .putLong(KEY_PENDING_AT, System.currentTimeMillis())
                .apply()
    }

    fun clearPendingRequest(context: Context) {
        prefs(context).edit().remove(KEY_PENDING_REQUEST).remove(KEY_PENDING_AT).apply()
    }

    /** Mints a new one-time token from 192 random bits and holds it in memory. */
    fun mint(): String {
        val bytes = ByteArray(24)
        SecureRandom().nextBytes(bytes)
        val token =
                TOKEN_PREFIX +
                        bytes.joinToString("") { byte -> "%02x".format(byte) }
        // The time is written before the token, so a thread that reads the new token also sees its
        // time.
        pendingTokenAt = System.currentTimeMillis()
        pendingToken = token
        return token
    }

    /**
     * Single use: a matching token is cleared and accepted only if it was minted within
     * [TOKEN_TTL_MS].
     */
    fun consume(secret: String): Boolean {
        val held = pendingToken ?: return false
        if (secret != held) return false
        // A match is cleared even when it has expired, so a late try still uses up the token.
        pendingToken = null
        return System.currentTimeMillis() - pendingTokenAt <= TOKEN_TTL_MS
    }

    private fun prefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
