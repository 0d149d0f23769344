package com.miratra.mdm.dns

import com.miratra.mdm.data.local.PreferencesManager
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Turns what the user typed into a bare DNS hostname, or explains why it cannot.
 */
@Singleton
class SecureDnsRepository @Inject constructor(
    private val preferencesManager: PreferencesManager,
) {
    /** The configured resolver's hostname, or null when none is set. */
    fun getHostname(): String? =
        preferencesManager.loadString(KEY_HOSTNAME, null)?.takeIf { it.isNotBlank() }

    /**
     * Validates [input] and persists the normalised form, or returns why it was rejected.
     * [Result.isSuccess] means the hostname was stored.
     */
    fun save(input: String): Result<String> {
        val normalised = normalize(input).getOrElse { return Result.failure(it) }
        preferencesManager.saveString(KEY_HOSTNAME, normalised)
        return Result.success(normalised)
    }

    /** Removes the setting. */
    fun clear() {
        preferencesManager.saveString(KEY_HOSTNAME, null)
    }

    /**
     * Validates and normalises [input], without persisting anything.
     *
     * Lowercased because DNS names are case-insensitive. Trailing dots are accepted and removed.
     */
    fun normalize(input: String): Result<String> {
        val trimmed = input.trim().trimEnd('.').lowercase(Locale.ROOT)

        if (trimmed.isEmpty()) return failure(Rejection.EMPTY)

        if (trimmed.any { it.isWhitespace() }) return failure(Rejection.MALFORMED)

        // A URL gets its own rejection so the caller can explain it rather than say "invalid".
        if ("://" in trimmed || '/' in trimmed) return failure(Rejection.NOT_A_URL)

        // A user:pass@ prefix or a port is not part of a bare hostname.
        if ('@' in trimmed || ':' in trimmed) return failure(Rejection.MALFORMED)

        if (trimmed.length > MAX_HOSTNAME_LENGTH) return failure(Rejection.MALFORMED)

        // An address literal is not a hostname.
        if (isIpv4Literal(trimmed)) return failure(Rejection.NOT_AN_ADDRESS)

        // A single label is not a resolvable name.
        if ('.' !in trimmed) return failure(Rejection.MALFORMED)

        for (label in trimmed.split('.')) {
            if (!isValidLabel(label)) return failure(Rejection.MALFORMED)
        }

        return Result.success(trimmed)
    }

    /** The reason a hostname was refused. */
    enum class Rejection { EMPTY, MALFORMED, NOT_A_URL, NOT_AN_ADDRESS }

    class InvalidHostnameException(val rejection: Rejection) : IllegalArgumentException(rejection.name)

    private fun failure(rejection: Rejection): Result<String> =
        Result.failure(InvalidHostnameException(rejection))

    private fun isValidLabel(label: String): Boolean {
        if (label.isEmpty() || label.length > MAX_LABEL_LENGTH) return false
        if (label.startsWith('-') || label.endsWith('-')) return false
        return label.all { it.isDigit() || it in 'a'..'z' || it == '-' }
    }

    /**
     * Four dot-separated decimals in range.
     */
    private fun isIpv4Literal(candidate: String): Boolean {
        val parts = candidate.split('.')
        if (parts.size != IPV4_PART_COUNT) return false
        return parts.all { part ->
            part.isNotEmpty() && part.all { it.isDigit() } && (part.toIntOrNull() ?: 256) in 0..255
        }
    }

    private companion object {
        const val KEY_HOSTNAME = "secure_dns_hostname"

        const val MAX_HOSTNAME_LENGTH = 253

        const val MAX_LABEL_LENGTH = 63
        const val IPV4_PART_COUNT = 4
    }
}
