package com.miratra.mdm.utils.log

/**
 * Redaction helpers for diagnostic data in two tiers:
 *
 * - Tier 1 ([forStorage]) — replaces clear credential patterns
 *   (Authorization headers, token = value style pairs, email addresses,
 *   URL query strings) with placeholders.
 *
 * - Tier 2 ([forPublic]) — Tier-1 redactions plus URLs, IPs, hostnames,
 *   long opaque tokens and long numbers.
 */
object LogRedactor {
    // Email — keep format so reader can still tell something is an email
    private val EMAIL = Regex("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}")

    // Authorization: Bearer/Basic <value>, strip the token
    private val BEARER = Regex("(?i)\\b(bearer|basic)\\s+[A-Za-z0-9._~+/=-]{8,}")

    // Common key=value / key: value pairs whose names look like creds.
    // Captures the key + separator, replaces the value with <redacted>.
    private val SECRET_PAIR = Regex(
        "(?i)\\b(token|access_token|refresh_token|auth|authorization|" +
            "password|passwd|pwd|secret|api[_-]?key|session|cookie|aas_et|" +
            "oauth2?_?token)\\b(\\s*[=:]\\s*)[^\\s,;&\"']+"
    )

    // URL with a query string; the query is replaced in forStorage
    private val URL_QUERY = Regex("(https?://[^\\s?#\"']+)\\?[^\\s\"']*")
    // Tier-2 patterns (only used by forPublic)
    private val URL = Regex("https?://[^\\s\"']+")
    private val IPV4 = Regex("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")
    // IPv6 — full form (5 to 8 groups) or `::`-compressed.
    private val IPV6_FULL = Regex("\\b(?:[0-9a-fA-F]{1,4}:){4,7}[0-9a-fA-F]{1,4}\\b")
    /**
     * Needs a leading hex group, so a bare "::1" is not matched; "fe80::1" is.
     */
    private val IPV6_COMPRESSED = Regex(
        "\\b[0-9a-fA-F]{1,4}(?::[0-9a-fA-F]{1,4}){0,6}::(?:[0-9a-fA-F]{1,4}(?::[0-9a-fA-F]{1,4}){0,6})?" +
            "(?![0-9a-fA-F:])"
    )
    // Long opaque token-looking strings (>= 32 chars of base64-like characters)
    private val LONG_TOKEN = Regex("[A-Za-z0-9_\\-/+=]{32,}")
    // Runs of 7 or more digits
    private val LONG_NUMBER = Regex("\\b\\d{7,}\\b")
    // Dot-separated names; classified as code or host by the sets below.
    private val DOTTED_NAME = Regex("\\b[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)+\\b")
    private val PACKAGE_ROOTS = setOf(
        "com", "org", "net", "io", "android", "androidx", "de", "il",
        "app", "dev", "me", "co", "uk", "fr", "ru", "cn", "jp",
        "kotlin", "kotlinx", "java", "javax", "dalvik", "sun"
    )
    private val HOST_SUFFIXES = setOf(
        "com", "net", "org", "il", "io", "co", "app", "dev", "info",
        "me", "tv", "us", "uk", "ru", "de", "fr", "edu", "gov", "biz",
        "xyz", "online", "site", "top", "cloud", "ai", "ly", "gg",
        "be", "nl", "ca", "au", "in", "eu", "br", "es", "it", "pl",
        "cz", "ua", "jp", "cn", "kr"
    )

    /** Tier 1 — credential and email redaction. */
    fun forStorage(text: String): String {
        if (text.isEmpty()) return text
        var out = text
        // Cheap presence checks skip the email and query passes when the
        // message lacks `@` or `?`.
        if (out.contains('@')) out = EMAIL.replace(out, "<email>")
        // Values shorter than 8 characters are kept; the scheme word keeps its original case.
        out = BEARER.replace(out) { m -> "${m.groupValues[1]} <redacted>" }
        // The value ends at whitespace, comma, semicolon, ampersand or quote: "pwd=abc;x" becomes
        // "pwd=<redacted>;x".
        out = SECRET_PAIR.replace(out) { m ->
            val key = m.groupValues[1]
            val sep = m.groupValues[2]
            "$key$sep<redacted>"
        }
        if (out.contains('?')) out = URL_QUERY.replace(out) { m ->
            "${m.groupValues[1]}?<query>"
        }
        return out
    }

    /**
     * Tier 2 — superset of forStorage. Strips URLs, IPs, hostnames, long
     * opaque tokens and long numbers.
     */
    fun forPublic(text: String): String {
        var out = forStorage(text)

        // Runs after forStorage, so a URL already holding "?<query>" becomes plain <url>.
        out = URL.replace(out, "<url>")
        out = IPV4.replace(out, "<ip>")
        // IPv6: redact full-form first, then compressed-form.
        out = IPV6_FULL.replace(out, "<ip>")
        out = IPV6_COMPRESSED.replace(out, "<ip>")
        // Runs before LONG_NUMBER, so 32 or more digits become <id>; '/' is in the class, so a
        // path of 32 or more such characters becomes <id> as well.
        out = LONG_TOKEN.replace(out, "<id>")
        out = LONG_NUMBER.replace(out, "<num>")
        // DOTTED_NAME runs last, on what the earlier rules left. Names with a
        // known package root are kept as code; others ending in a host
        // suffix become <host>.
        out = DOTTED_NAME.replace(out) { m ->
            val segments = m.value.lowercase().split('.')
            // "com.miratra.mdm.Foo" is kept (root com, last segment not a suffix);
            // "example.com" becomes <host>.
            val rootLooksLikeCode = PACKAGE_ROOTS.contains(segments.first()) &&
                segments.size >= 2 && !HOST_SUFFIXES.contains(segments.last())
            val looksLikeHost = HOST_SUFFIXES.contains(segments.last()) &&
                segments.size >= 2
            when {
                rootLooksLikeCode -> m.value
                // A known package root with three or more segments is kept
                // even when the last segment is a host suffix.
                PACKAGE_ROOTS.contains(segments.first()) && segments.size >= 3 -> m.value
                looksLikeHost -> "<host>"
                else -> m.value
            }
        }
        return out
    }
}
