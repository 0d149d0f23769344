package com.miratra.mdm.kiosk.ui

import android.net.Uri

import java.util.Locale

/**
 * Pure URL policy for the single-website kiosk's WebView navigation.
 */
internal object SingleWebsiteKioskPolicy {

    /** Letters, digits and hyphens in every label, separated by single dots, with a 2+ letter TLD. IDNA
     * labels (`xn--`) are therefore accepted without any `Punycode.toUnicode` handling. */
    private val HOSTNAME_REGEX =
        Regex("^(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}$")

    /**
     * Returns the normalized allowed host for [url], or null if kiosk mode can't be locked to it.
     * A trailing slash, path, query and fragment don't affect the result; the scheme must be
     * `https` and the host must look like a real public hostname, not a raw IP or `localhost`.
     */
    fun allowedHostOrNull(url: String): String? {
        // A string that fails to parse gives null instead of throwing; surrounding whitespace is
        // ignored.
        val uri = runCatching { Uri.parse(url.trim()) }.getOrNull() ?: return null
        if (uri.scheme?.lowercase(Locale.ROOT) != "https") return null
        val host = uri.host?.lowercase(Locale.ROOT) ?: return null
        // 253 is the longest allowed hostname; a raw IP fails the regex because the last label
        // must be letters.
        if (host.length > 253 || !HOSTNAME_REGEX.matches(host)) return null
        return host
    }

    /** True when a navigation to [uri] should be allowed while the kiosk is locked to [allowedHost]. */
    fun isAllowed(uri: Uri, allowedHost: String): Boolean {
        if (uri.scheme?.lowercase(Locale.ROOT) != "https") return false
        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        // Subdomains also pass: allowedHost example.com admits a.example.com, but the leading dot
        // rejects badexample.com.
        return host == allowedHost || host.endsWith(".$allowedHost")
    }
}
