package com.miratra.mdm.firewall.engine

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Bounds the volume of block diagnostics.
 *
 * The first [INDIVIDUAL_LINES] blocks may be logged individually. Every block is also counted per
 * owner and reason, and [record] returns a per-owner digest at most once per [REPORT_INTERVAL_MS].
 */
class BlockLogSummary(
    private val clock: () -> Long = System::currentTimeMillis,
) {
    /** Claimed by each block line as it is written; only the first [INDIVIDUAL_LINES] are logged verbatim. */
    private val individualLines = AtomicInteger(0)

    private val pending = ConcurrentHashMap<Key, Counts>()
    private val lastReportAt = AtomicLong(NEVER)

    fun logIndividually(): Boolean = individualLines.getAndIncrement() < INDIVIDUAL_LINES

    /**
     * Folds one block into the current window and returns a digest when the window rolls over.
     * Returns null while the window is still open.
     */
    fun record(uid: Int, packageNames: Set<String>, reason: String, lookup: Boolean): String? {
        // Labels are built from sorted names so one package set always maps to one key; with three
        // packages {c, a, b} the owner reads "a+b (uid 10)".
        val owner = when (packageNames.size) {
            0 -> "uid $uid"
            1 -> "${packageNames.first()} (uid $uid)"
            else -> "${packageNames.sorted().take(2).joinToString("+")} (uid $uid)"
        }
        pending.compute(Key(owner, reason)) { _, existing ->
            (existing ?: Counts()).also { if (lookup) it.lookups.incrementAndGet() else it.connections.incrementAndGet() }
        }

        val now = clock()
        val last = lastReportAt.get()
        // The first block only opens the window, so no digest appears until a full interval after
        // it.
        if (last == NEVER) {
            lastReportAt.compareAndSet(NEVER, now)
            return null
        }
        // The interval runs from the previous report, not from the oldest pending block.
        if (now - last < REPORT_INTERVAL_MS) return null
        // Only the caller that wins this swap builds the digest; other callers get null, and their
        // counts stay for the next report.
        if (!lastReportAt.compareAndSet(last, now)) return null
        return summary()
    }

    /** Drains what has accumulated since the last report. */
    fun flush(): String? = summary()

    private fun summary(): String? {
        // Counters are read and reset to zero in one step, so blocks recorded after this point go
        // into the next report.
        val collected = pending.entries.map { (key, counts) ->
            Triple(key, counts.connections.getAndSet(0), counts.lookups.getAndSet(0))
        }.filter { (_, connections, lookups) -> connections + lookups > 0 }
            .sortedByDescending { (_, connections, lookups) -> connections + lookups }

        // Drop owners that went quiet so a long-running firewall does not accumulate dead entries.
        for (key in pending.keys) {
            pending.computeIfPresent(key) { _, counts ->
                if (counts.connections.get() == 0 && counts.lookups.get() == 0) null else counts
            }
        }
        if (collected.isEmpty()) return null

        val shown = collected.take(MAX_OWNERS).joinToString("; ") { (key, connections, lookups) ->
            "${key.owner} ${key.reason}: $connections connection(s), $lookups lookup(s)"
        }
        // With 11 active owners this gives "; and 3 more."
        val remaining = collected.size - MAX_OWNERS
        val tail = if (remaining > 0) "; and $remaining more." else "."
        return "Blocked since the last summary: $shown$tail"
    }

    private data class Key(val owner: String, val reason: String)

    private class Counts {
        val connections = AtomicInteger(0)
        val lookups = AtomicInteger(0)
    }

    private companion object {
        const val INDIVIDUAL_LINES = 40
        const val REPORT_INTERVAL_MS = 60_000L
        const val MAX_OWNERS = 8
        const val NEVER = -1L
    }
}
