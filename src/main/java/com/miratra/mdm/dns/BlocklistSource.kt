/*
 * Sealed set of three blocklist origins: a singleton object, a fixed domain set, or a URL with
 * approximate size.
 */
package com.miratra.mdm.dns

sealed interface BlocklistSource {
    data object AdTrackers : BlocklistSource

    data class BuiltIn(
        val domains: Set<String>,
    ) : BlocklistSource

    data class Remote(
        val url: String,
        val approximateEntryCount: Int,
    ) : BlocklistSource
}
