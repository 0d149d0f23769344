package com.miratra.mdm.kiosk.net

import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KioskDnsFilterTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /** An IPv4/UDP packet from 10.0.0.2:40000 to the tunnel's resolver 10.0.0.1:53 asking for [name] (type A). */
    private fun query(name: String): ByteArray {
        val dns = byteArrayOf(0x12, 0x34, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0) +
            name.split('.').flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() }.toByteArray() +
            byteArrayOf(0, 0, 1, 0, 1)
        val packet = ByteArray(28 + dns.size)
        packet[0] = 0x45
        packet[2] = (packet.size shr 8).toByte(); packet[3] = packet.size.toByte()
        packet[9] = 17
        byteArrayOf(10, 0, 0, 2, 10, 0, 0, 1).copyInto(packet, 12)
        byteArrayOf(0x9C.toByte(), 0x40, 0, 53).copyInto(packet, 20)
        dns.copyInto(packet, 28)
        return packet
    }

    /** What the kiosk filter does with a packet read from the tunnel: null lets it through, else the reply. */
    private fun filter(packet: ByteArray): ByteArray? {
        val datagram = DnsPacketFilter.parseUdp(packet, packet.size)!!
        val name = DnsPacketFilter.parseQueryName(datagram.payload)!!
        if (DjiDomainAllowlist.isAllowed(name, DjiDomainAllowlist.allowed(context))) return null
        return DnsPacketFilter.buildUdpReply(datagram, DnsPacketFilter.buildNxDomain(datagram.payload)!!)
    }

    @Test
    fun allowListedDomainPassesAndOtherDomainIsRefused() {
        assertEquals(null, filter(query("Fly.DJI.com")))
        DjiDomainAllowlist.setExtraDomains(context, setOf(" Maps.Example.org. "))
        assertEquals(null, filter(query("tiles.maps.example.org")))

        val reply = filter(query("notdji.com"))
        assertNotNull(reply)
        reply!!
        val datagram = DnsPacketFilter.parseUdp(reply, reply.size)!!
        assertArrayEquals(byteArrayOf(10, 0, 0, 2), datagram.dstIp)
        assertEquals(53, datagram.srcPort)
        assertEquals(40000, datagram.dstPort)
        assertEquals("notdji.com", DnsPacketFilter.parseQueryName(datagram.payload))
        assertEquals(0x1234, ((datagram.payload[0].toInt() and 0xFF) shl 8) or (datagram.payload[1].toInt() and 0xFF))
        assertEquals(3, datagram.payload[3].toInt() and 0x0F) // NXDOMAIN
        assertTrue(datagram.payload[2].toInt() and 0x80 != 0) // a response
    }

    @Test
    fun suffixMatchNeedsALabelBoundaryAndBlankHostsAreBlocked() {
        assertFalse(DjiDomainAllowlist.isAllowed("evildji.com", DjiDomainAllowlist.DEFAULTS))
        assertFalse(DjiDomainAllowlist.isAllowed("  ", DjiDomainAllowlist.DEFAULTS))
        assertTrue(DjiDomainAllowlist.isAllowed("dji.com.", DjiDomainAllowlist.DEFAULTS))
    }
}
