package com.miratra.mdm.dns

/**
 * Immutable, sorted, de-duplicated set of 64-bit domain hashes.
 *
 * Membership is kept as a [LongArray] instead of a `Set<String>`, and a lookup is a binary
 * search with no allocation.
 */
class DomainSetSnapshot private constructor(
    private val sortedHashes: LongArray,
) {
    val size: Int get() = sortedHashes.size

    /**
     * True if [normalizedDomain] or any of its parent domains is in the set.
     *
     * The query walks *up* the name: `a.b.example.com`, then `b.example.com`, then
     * `example.com`, then `com`.
     */
    fun matches(normalizedDomain: String): Boolean {
        if (sortedHashes.isEmpty() || normalizedDomain.isEmpty()) return false
        var start = 0
        while (true) {
            if (contains(hashOf(normalizedDomain, start))) return true
            val dot = normalizedDomain.indexOf('.', start)
            if (dot < 0) return false
            start = dot + 1
        }
    }

    private fun contains(hash: Long): Boolean {
        var lo = 0
        var hi = sortedHashes.size - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val v = sortedHashes[mid]
            when {
                v < hash -> lo = mid + 1
                v > hash -> hi = mid - 1
                else -> return true
            }
        }
        return false
    }

    companion object {
        val EMPTY = DomainSetSnapshot(LongArray(0))

        fun of(domains: Collection<String>): DomainSetSnapshot {
            val hashes = LongArray(domains.size)
            var i = 0
            for (d in domains) hashes[i++] = hashOf(d, 0)
            return ofHashes(hashes)
        }

        fun ofHashes(hashes: LongArray): DomainSetSnapshot {
            if (hashes.isEmpty()) return EMPTY
            hashes.sort()
            // Compact duplicates in place.
            var write = 1
            for (read in 1 until hashes.size) {
                if (hashes[read] != hashes[write - 1]) {
                    hashes[write++] = hashes[read]
                }
            }
            val exact = if (write == hashes.size) hashes else hashes.copyOf(write)
            return DomainSetSnapshot(exact)
        }

        /**
         * Merge several snapshots into one.
         */
        fun merge(parts: List<DomainSetSnapshot>): DomainSetSnapshot {
            val nonEmpty = parts.filter { it.size > 0 }
            if (nonEmpty.isEmpty()) return EMPTY
            if (nonEmpty.size == 1) return nonEmpty.first()
            val total = nonEmpty.sumOf { it.size }
            val hashes = LongArray(total)
            var offset = 0
            for (part in nonEmpty) {
                part.sortedHashes.copyInto(hashes, offset)
                offset += part.size
            }
            return ofHashes(hashes)
        }

        /**
         * 64-bit FNV-1a of [value] from index [from] onward, seeded with FNV's offset basis.
         *
         * Byte-wise: only the low 8 bits of each character are hashed.
         */
        private fun hashOf(value: String, from: Int): Long {
            var h = -0x340d631b7bdddcdbL
            for (i in from until value.length) {
                h = h xor (value[i].code.toLong() and 0xff)
                h *= 0x100000001b3L
            }
            return h
        }
    }
}
