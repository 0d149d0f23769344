/*
 * Tallies DNS queries and address answers that pass through the tunnel, plus allowlist refusals of
 * connections that had no host name, and turns them into log text that callers print whenever a
 * non-null string comes back. Empty answers are first reported one by one and later folded into a
 * periodic summary. Nameless blocks produce at most one summary per minute, with a per-transport
 * breakdown. All counters are atomics, and each reporting window is claimed by compare-and-set on
 * a timestamp, so concurrent callers can share one instance and only the winner of a race emits a
 * report.
 */
package com.miratra.mdm.firewall.engine

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Counts DNS answers with and without an address and allowlist blocks of connections that carried no
 * host name, and builds throttled log lines about them.
 */
class TunnelDnsHealth(private val clock: () -> Long = System::currentTimeMillis) {
    private val queries = AtomicInteger(0)

    private val answeredWithAddress = AtomicInteger(0)

    private val answeredWithoutAddress = AtomicInteger(0)

    /**
     * Reset to zero each time a block summary is emitted, while unnamedBlocksTotal is never reset
     * and feeds the session summary.
     */
    private val unnamedBlocksSinceReport = AtomicInteger(0)

    private val unnamedBlocksTotal = AtomicInteger(0)

    /**
     * Keeps counting past the sample size, so once it reaches EMPTY_ANSWER_SAMPLE the sample
     * branch never fires again.
     */
    private val emptySamplesLogged = AtomicInteger(0)

    private val emptySinceReport = AtomicInteger(0)

    /**
     * Counts every address answer, with or without an address, since the last empty-answer
     * summary, and gives that summary its denominator.
     */
    private val answersSinceReport = AtomicInteger(0)

    /**
     * Holds NEVER until the first check after the samples are used up, and that check only starts
     * the interval.
     */
    private val lastEmptyReportAt = AtomicLong(NEVER)

    private val lastReportAt = AtomicLong(NEVER)

    private val transportsSinceReport = ConcurrentHashMap<String, AtomicInteger>()

    fun onQuery() {
        queries.incrementAndGet()
    }

    /**
     * The first few empty answers are logged on their own; after that they become a periodic summary
     * for the session.
     */
    fun onAddressAnswer(
        hasAddress: Boolean,
        rcode: Int,
        status: Int,
        cached: Boolean
    ): String? {
        answersSinceReport.incrementAndGet()
        if (hasAddress) {
            answeredWithAddress.incrementAndGet()
            return emptySummaryIfDue()
        }
        answeredWithoutAddress.incrementAndGet()
        emptySinceReport.incrementAndGet()
        // getAndIncrement lets exactly three callers, those that see 0, 1 and 2, get a sample line
        // even when they race.
        if (emptySamplesLogged.getAndIncrement() < EMPTY_ANSWER_SAMPLE) {
            return "DNS answer without an address: rcode=$rcode status=$status cached=$cached."
        }
        return emptySummaryIfDue()
    }

    private fun emptySummaryIfDue(): String? {
        if (emptySamplesLogged.get() < EMPTY_ANSWER_SAMPLE) {
            return null
        }
        val now = clock()
        val last = lastEmptyReportAt.get()
        if (last == NEVER) {
            // The first summary interval starts with the first check after the samples.
            lastEmptyReportAt.compareAndSet(NEVER, now)
            return null
        }
        // Losing the compare-and-set means another thread claimed this interval, so only one
        // summary is produced per window.
        if (now - last < REPORT_INTERVAL_MS || !lastEmptyReportAt.compareAndSet(last, now)) {
            return null
        }
        // Counters are read and zeroed only after the window is claimed, so the first summary
        // covers every empty answer since the session began, samples included: 3 samples and 2
        // later empties out of 50 answers read "5 of 50".
        val empty = emptySinceReport.getAndSet(0)
        val answers = answersSinceReport.getAndSet(0)
        // The window is still used up when there were no empty answers, so a quiet minute yields
        // no line and starts a new interval.
        if (empty == 0) {
            return null
        }
        return "DNS answers without an address since the last summary: $empty of $answers."
    }

    /** Returns a summary at most once per report interval, otherwise null. */
    fun onUnnamedAllowlistBlock(transport: String): String? {
        unnamedBlocksTotal.incrementAndGet()
        unnamedBlocksSinceReport.incrementAndGet()
        transportsSinceReport.getOrPut(transport) { AtomicInteger(0) }.incrementAndGet()
        val now = clock()
        val last = lastReportAt.get()
        // The first block after construction always reports at once, because last is still NEVER.
        if (last != NEVER && now - last < REPORT_INTERVAL_MS) {
            return null
        }
        if (!lastReportAt.compareAndSet(last, now)) {
            return null
        }
        return buildString {
            append("Allowlist refused ")
            append(unnamedBlocksSinceReport.getAndSet(0))
            append(" connection(s) that carried no host name, so no allow rule could match them. ")
            append(dnsCounts())
            append(' ')
            append(transportSummary())
        }
    }

    private fun transportSummary(): String {
        // Each counter is read and zeroed in one step, zeros are dropped and the rest are sorted
        // busiest first, so a=5, b=9, c=0 gives "By transport: b=9, a=5." and at most
        // TRANSPORT_SAMPLE entries are shown.
        val counts = transportsSinceReport.mapValues { it.value.getAndSet(0) }
            .filter { it.value > 0 }
            .entries
            .sortedByDescending { it.value }
        // Entries left at zero are removed, so transports that went quiet do not pile up in the
        // map.
        val iterator = transportsSinceReport.entries.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().value.get() == 0) iterator.remove()
        }
        if (counts.isEmpty()) {
            return ""
        }
        return "By transport: " + counts.take(TRANSPORT_SAMPLE)
            .joinToString { "${it.key}=${it.value}" } + "."
    }

    fun sessionSummary(): String? {
        // Returns null when the session saw neither a query nor a nameless block, so idle sessions
        // log nothing.
        if (queries.get() == 0 && unnamedBlocksTotal.get() == 0) {
            return null
        }
        return "Tunnel session ended. ${dnsCounts()} Nameless allowlist blocks: " +
            "${unnamedBlocksTotal.get()}."
    }

    private fun dnsCounts(): String =
        "DNS through the tunnel: queries=${queries.get()}, answers with an address=" +
            "${answeredWithAddress.get()}, address answers without one=" +
            "${answeredWithoutAddress.get()}."

    private companion object {
        const val REPORT_INTERVAL_MS = 60_000L

        const val NEVER = -1L

        /** Empty answers logged one by one before the summaries take over. */
        const val EMPTY_ANSWER_SAMPLE = 3

        const val TRANSPORT_SAMPLE = 4
    }
}
