package com.miratra.mdm.kiosk.net

import android.content.Context
import android.content.SharedPreferences

/**
 * DjiDomainAllowlist — the set of domains DJI apps may reach while the
 * Kiosk-DNS filter is active.
 *
 * Matching is suffix-based on the *parent* domain (e.g. `dji.com` allows
 * `fly.dji.com`), see [isAllowed]. Extra domains can be added on top of
 * the built-in defaults with [setExtraDomains].
 */
object DjiDomainAllowlist {

    /** Built-in allowed domains. */
    val DEFAULTS: Set<String> = setOf(
        "dji.com",
        "djicdn.com",
        "dji.net",
        "djiservice.org",
        "djiflighthub.com",
        "dji-flighthub.com",
    )

    private const val KEY_EXTRA_DOMAINS = "kiosk_net_extra_domains"

    /**
     * Domains added beyond [DEFAULTS]. Persisted to the shared
     * `secure_guard_prefs` file.
     */
    fun extraDomains(context: Context): Set<String> {
        // If the prefs file cannot be opened, there are no extras and only DEFAULTS apply.
        val prefs = prefs(context) ?: return emptySet()
        return prefs.getStringSet(KEY_EXTRA_DOMAINS, emptySet()) ?: emptySet()
    }

    /** Replace the extra allowlist wholesale; each entry is normalized first. */
    fun setExtraDomains(context: Context, domains: Set<String>) {
        val prefs = prefs(context)?.edit() ?: return
        // An entry that normalizes to "" never matches anything, because a normalized host is
        // non-empty and has no trailing dot.
        val normalized = domains.mapTo(mutableSetOf(), ::normalize)
        prefs.putStringSet(KEY_EXTRA_DOMAINS, normalized).apply()
    }

    /** [DEFAULTS] + extras, recomputed on demand. */
    fun allowed(context: Context): Set<String> = DEFAULTS + extraDomains(context)

    /**
     * True if [host] is exactly one of [allowed] or a subdomain of one
     * (`fly.dji.com` is allowed by the `dji.com` entry). Case-insensitive.
     *
     * A blank [host] is blocked.
     */
    fun isAllowed(host: String, allowed: Set<String>): Boolean {
        val normalized = normalize(host)
        if (normalized.isEmpty()) return false
        // Entries are compared as stored, so they must already be normalized. DEFAULTS are
        // lowercase, and setExtraDomains normalizes extras. The leading dot in the suffix test
        // stops "notdji.com" from matching "dji.com".
        return allowed.any { domain -> normalized == domain || normalized.endsWith(".$domain") }
    }

    /** Trims, lowercases and strips trailing dots from [host]. */
    fun normalize(host: String): String = host.trim().lowercase().trimEnd('.')

    /**
     * This is the same file KioskDnsFilterState uses, so both read one store.
     */
    private fun prefs(context: Context): SharedPreferences? =
        runCatching {
            context.getSharedPreferences(KioskDnsFilterState.PREFS_NAME, Context.MODE_PRIVATE)
        }.getOrNull()
}
