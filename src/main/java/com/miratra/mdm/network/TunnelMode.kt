package com.miratra.mdm.network

/**
 * The network behavior the tunnel applies, stored by name.
 */
enum class TunnelMode {
    PER_APP_FIREWALL,
    DNS_FILTER_ALL,
    FILTER_ALL_WITH_APP_RULES,
    BLOCK_EVERYTHING,
    BLOCK_DEVICE,
    BLOCK_EXCEPT_ROUTE;

    /**
     * Matching is exact on the entry name; renaming an entry makes stored values read back as
     * PER_APP_FIREWALL.
     */
    companion object {
        /** Unknown or missing stored values fall back to [PER_APP_FIREWALL]. */
        fun fromStoredValue(value: String?): TunnelMode =
            entries.firstOrNull { it.name == value } ?: PER_APP_FIREWALL
    }
}
