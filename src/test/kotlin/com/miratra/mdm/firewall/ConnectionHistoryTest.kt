/*
 * Checks how ConnectionHistoryRecorder folds connection events into connection_history rows. Each
 * row covers one normalized destination and decision, with a count and first and last seen times.
 * rows() does not assume the writes are done when record() returns. It polls the table until the
 * counts add up to the expected number of sightings, or five seconds pass. event() fixes every
 * field except domain, decision and time.
 */
package com.miratra.mdm.firewall

import androidx.room.Room
import com.miratra.mdm.data.db.AppDatabase
import com.miratra.mdm.firewall.data.ConnectionHistoryRecorder_Factory
import com.miratra.mdm.firewall.data.ConnectionHistoryRepositoryImpl_Factory
import com.miratra.mdm.firewall.model.ConnectionEvent
import com.miratra.mdm.firewall.model.MetadataSource
import com.miratra.mdm.firewall.model.NetworkType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConnectionHistoryTest {

    private val database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "app_database")
        .allowMainThreadQueries().build()
    private val recorder = ConnectionHistoryRecorder_Factory.newInstance(
        ConnectionHistoryRepositoryImpl_Factory.newInstance(database.firewallDao()),
    )

    @After
    fun close() = database.close()

    /**
     * Same package, uid, address, port and protocol on every event. A null domain leaves only the
     * address to name the destination.
     */
    private fun event(domain: String?, decision: String, at: Long) = ConnectionEvent(
        "org.example.maps", 10123, domain, "203.0.113.7", 443, "TCP", at, decision, "rule",
        MetadataSource.DNS, NetworkType.WIFI,
    )

    /** Rows as (destination, decision, count, first seen, last seen), once [expected] sightings are in. */
    private fun rows(expected: Int): List<List<Any>> {
        // After five seconds, whatever rows exist are returned and the assertion shows the
        // difference.
        val deadline = System.currentTimeMillis() + 5_000
        while (true) {
            // Raw SQL on the open helper reads the stored columns directly. Rows are sorted by
            // destination, then decision, so the list order is fixed.
            val rows = database.openHelper.readableDatabase.query(
                "SELECT normalized_destination, last_decision, connection_count, first_seen_at, last_seen_at " +
                    "FROM connection_history ORDER BY normalized_destination, last_decision",
            ).use { c -> List(c.count) { c.moveToPosition(it); listOf(c.getString(0), c.getString(1), c.getInt(2), c.getLong(3), c.getLong(4)) } }
            // Counts are summed, e.g. 1 + 2 + 1 = 4 for the events below.
            if (rows.sumOf { it[2] as Int } >= expected || System.currentTimeMillis() > deadline) return rows
            Thread.sleep(20)
        }
    }

    @Test
    fun sightingsOfOneDestinationAndDecisionShareARow() {
        // Mixed case and a trailing dot normalize to maps.example.com, so the first two ALLOW
        // events share one row: count 2, first seen 1000, last seen 2000.
        recorder.record(event("Maps.Example.com.", "ALLOW", 1_000))
        recorder.record(event("maps.example.com", "ALLOW", 2_000))
        // Same domain but BLOCK, so it gets a row of its own.
        recorder.record(event("maps.example.com", "BLOCK", 3_000))
        // With no domain, the row is keyed by the address 203.0.113.7.
        recorder.record(event(null, "BLOCK", 4_000))

        assertEquals(
            listOf(
                listOf("203.0.113.7", "BLOCK", 1, 4_000L, 4_000L),
                listOf("maps.example.com", "ALLOW", 2, 1_000L, 2_000L),
                listOf("maps.example.com", "BLOCK", 1, 3_000L, 3_000L),
            ),
            rows(4),
        )
    }
}
