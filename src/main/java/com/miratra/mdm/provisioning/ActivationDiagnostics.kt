package com.miratra.mdm.provisioning

import com.miratra.mdm.provisioning.adb.LocalAdbActivationResult

/**
 * Diagnostic classifier for local activation failures.
 *
 * Reduces protocol failures to short, fixed labels and renders the first line
 * of refusal text in a redacted, bounded form.
 */
internal object ActivationDiagnostics {

    /** Refusal text contained no non-blank line. */
    const val NO_OUTPUT = "DPM-NO-OUTPUT"

    const val SHELL_TIMEOUT = "SHELL-TIMEOUT"

    const val SHELL_REFUSED = "SHELL-REFUSED"

    private const val UNCLASSIFIED = "OTHER"

    private const val MAX_REFUSAL_LENGTH = 90

    /** Redacted from refusal text before surfacing. */
    private val EMAIL_PATTERN = Regex("""[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+""")

    /**
     * Returns a "<stage>-<cause>" label, or only the cause when the failure
     * has no stage code.
     */
    fun forProtocolFailure(failure: LocalAdbActivationResult.ProtocolFailed): String {
        val cause = causeOf(failure.reason)
        // A reason containing "broken pipe" gives "<code>-RESET", or just "RESET" when the stage
        // or its code is null.
        return failure.stage?.code?.let { "$it-$cause" } ?: cause
    }

    /**
     * Returns the first non-blank line of the refusal text, with e-mail
     * addresses redacted and cut to [MAX_REFUSAL_LENGTH] characters, or
     * [NO_OUTPUT] when there is no such line.
     */
    fun forRefusal(refusalText: String): String? {
        // Lines are trimmed before the emptiness check, so lines holding only whitespace are
        // skipped.
        val first = refusalText.lineSequence()
            .map(String::trim)
            .firstOrNull { it.isNotEmpty() }
            ?: return NO_OUTPUT
        val redacted = EMAIL_PATTERN.replace(first, "<redacted>")
        // The cut happens after redaction, so "<redacted>" counts toward the 90 characters. The
        // prefix adds 5 more, for at most 95.
        return "DPM: ${redacted.take(MAX_REFUSAL_LENGTH)}"
    }

    /**
     * Maps a protocol failure reason to a fixed label. Reasons starting with
     * "expected" that name a reply (`got <reply>`) are classified by that reply
     * first; otherwise the first matching keyword in [CAUSES] wins.
     */
    private fun causeOf(reason: String): String {
        val lower = reason.lowercase()
        // For example, "Expected OKAY, got CLSE" gives "REPLY-CLSE". A reason starting with
        // "expected" but with no "got" falls through to the keywords.
        if (lower.startsWith("expected")) {
            REPLY_PATTERN.find(lower)?.groupValues?.get(1)
                ?.uppercase()?.let { return "REPLY-$it" }
        }
        // Matching is by substring in list order. A reason holding both "unexpected adb handshake"
        // and "timed out" gives TIMEOUT.
        for ((keyword, cause) in CAUSES) {
            if (keyword in lower) return cause
        }
        return UNCLASSIFIED
    }

    private val REPLY_PATTERN = Regex("""got (\w+)""")

    /** Keyword -> fixed label; the first match wins. */
    private val CAUSES = listOf(
        "connection closed" to "CLOSED",
        "connection reset" to "RESET",
        "broken pipe" to "RESET",
        "truncated" to "TRUNCATED",
        "invalid adb" to "BAD-FRAME",
        "no reply to connect" to "NO-REPLY",
        "no banner" to "NO-BANNER",
        "timed out" to "TIMEOUT",
        "tls alert" to "TLS-ALERT",
        "unsupported adb authentication" to "AUTH-TYPE",
        "unexpected adb authentication" to "AUTH-REPLY",
        "unexpected adb handshake" to "HANDSHAKE",
        "unexpected adb shell" to "SHELL-MESSAGE",
    )
}
