package com.miratra.mdm.firewall.engine

/**
 * Remembers which domain names resolved to an address.
 *
 * Keyed by the address alone, so one address can carry several names. Memory is bounded by LRU
 * eviction.
 */
class DnsAnswerNames(
    private val maxAddresses: Int = DEFAULT_MAX_ADDRESSES,
    private val maxNamesPerAddress: Int = DEFAULT_MAX_NAMES_PER_ADDRESS,
) {
    data class Names(val requestedName: String, val allNames: Set<String>)

    /**
     * Access order is on, so lookups also refresh an address and only the least recently used one
     * is evicted.
     */
    private val byAddress =
        object : LinkedHashMap<String, Names>(INITIAL_CAPACITY, LOAD_FACTOR, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Names>?): Boolean =
                size > maxAddresses
        }

    /**
     * Reads are synchronized too, because access order changes the map on every get.
     */
    @Synchronized
    fun record(addresses: Collection<String>, requestedName: String, aliases: Collection<String>) {
        // A blank requested name records nothing.
        if (requestedName.isEmpty()) return
        val candidateMatchNames = linkedSetOf(requestedName).apply { addAll(aliases) }
        for (address in addresses) {
            // Merge with the names already recorded for this address so a later rule can
            // recognise the address by any of them.
            val names = linkedSetOf<String>().apply {
                // New names go before the old ones, so the cap drops older names first. For
                // example, 20 new names plus 10 old ones with a cap of 24 keeps all 20 new names
                // and 4 old ones.
                addAll(candidateMatchNames)
                byAddress[address]?.allNames?.let(::addAll)
            }
            byAddress[address] = Names(
                requestedName = requestedName,
                allNames = names.asSequence().take(maxNamesPerAddress).toCollection(linkedSetOf()),
            )
        }
    }

    @Synchronized
    fun namesFor(address: String): Names? = byAddress[address]

    @Synchronized
    fun clear() = byAddress.clear()

    private companion object {
        const val DEFAULT_MAX_ADDRESSES = 4096
        const val DEFAULT_MAX_NAMES_PER_ADDRESS = 24
        const val INITIAL_CAPACITY = 256
        const val LOAD_FACTOR = 0.75f
    }
}
