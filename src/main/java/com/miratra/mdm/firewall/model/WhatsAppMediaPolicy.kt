package com.miratra.mdm.firewall.model

/**
 * App-scoped media exception for WhatsApp: the WhatsApp packages and the
 * media CDN domain suffixes that belong to it.
 */
object WhatsAppMediaPolicy {
    /**
     * Rule-source marker for these media entries. It lacks the TRACK: prefix, so trackIdOf returns
     * null for it.
     */
    const val RULE_SOURCE = "MEDIA:whatsapp"

    /** Regular WhatsApp and WhatsApp Business package identifiers. */
    val PACKAGE_NAMES = listOf("com.whatsapp", "com.whatsapp.w4b")

    /** WhatsApp media CDN domain suffixes. */
    val MEDIA_DOMAIN_SUFFIXES = listOf(
        "mmg.whatsapp.net",
        "mmg-fna.whatsapp.net",
        "cdn.whatsapp.net",
        "fna.whatsapp.net",
        "scontent.whatsapp.net",
        "static.whatsapp.net"
    )
}
