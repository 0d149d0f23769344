/*
 * Tests how KioskDnsVpnService answers queries, and the domain allowlist, without a device tunnel.
 * dnsQuery builds a raw IPv4/UDP packet holding a DNS question; answer takes that packet and a
 * lambda that supplies the upstream resolver address; DnsPacketFilter parses the packet answer
 * returns. The shadow declared here lets the service protect its DatagramSocket under Robolectric.
 * An allowed name goes to a loopback resolver thread and its reply comes back addressed to the
 * querying port, while a name outside the allowlist is refused without the lambda being called.
 */
package com.miratra.mdm.kiosk.net

import android.net.VpnService
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVpnService

/**
 * Robolectric's VpnService shadow covers protect(Socket) only; the framework's protect(DatagramSocket)
 * needs an Android-only DatagramSocket method that the JVM lacks.
 */
@Implements(VpnService::class)
class ProtectingShadowVpnService : ShadowVpnService() {
    /**
     * Always reports success, so the service can go on to use its socket.
     */
    @Implementation
    fun protect(socket: DatagramSocket): Boolean = true
}

/** The DNS query for [name] (type A) in an IPv4/UDP packet from 10.0.0.2:40000 to the tunnel's resolver port 53. */
internal fun dnsQuery(name: String): ByteArray {
    // The DNS message is the header bytes, then the name as length-prefixed labels, then the
    // closing bytes; example.org gives 7, the seven letters, 3, the three letters.
    val dns = byteArrayOf(0x12, 0x34, 0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0) +
        name.split('.').flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() }.toByteArray() +
        byteArrayOf(0, 0, 1, 0, 1)
    // For example.org the DNS part is 12 + 8 + 4 + 5 = 29 bytes, so the packet is 57.
    val packet = ByteArray(28 + dns.size)
    packet[0] = 0x45
    // Total length is written big-endian over two bytes; 57 gives 0 and 57.
    packet[2] = (packet.size shr 8).toByte(); packet[3] = packet.size.toByte()
    packet[9] = 17
    byteArrayOf(10, 0, 0, 2, 10, 0, 0, 1).copyInto(packet, 12)
    byteArrayOf(0x9C.toByte(), 0x40, 0, 53).copyInto(packet, 20)
    // The message starts at byte 28, which is where the tests read it back.
    dns.copyInto(packet, 28)
    return packet
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ProtectingShadowVpnService::class])
class KioskDnsVpnServiceTest {

    @Test
    fun allowListedQueryIsForwardedAndOtherIsRefused() {
        // Built without onCreate, so Hilt injection is not reached.
        val service = Robolectric.buildService(KioskDnsVpnService::class.java).get()

        // A one-shot resolver on loopback: it answers the query it gets with the same message
        // marked as a response.
        val resolver = DatagramSocket(0, InetAddress.getLoopbackAddress())
        // Written by the responder thread and read only after join.
        var forwarded: ByteArray? = null
        val responder = thread {
            val buffer = ByteArray(512)
            val received = DatagramPacket(buffer, buffer.size)
            // Blocks until the service's forwarded query arrives.
            resolver.receive(received)
            val message = buffer.copyOf(received.length)
            forwarded = message.copyOf()
            message[2] = 0x81.toByte()
            message[3] = 0x80.toByte()
            // The reply goes to the sender's address, which is the service's socket.
            resolver.send(DatagramPacket(message, message.size, received.socketAddress))
        }
        val upstream = InetSocketAddress(InetAddress.getLoopbackAddress(), resolver.localPort)

        val allowedQuery = dnsQuery("fly.dji.com")
        // The lambda returns the loopback resolver, so answer forwards the DNS payload there and
        // wraps the response in a packet back to the query's source.
        val reply = service.answer(allowedQuery, allowedQuery.size) { upstream }!!
        // The five-second bound keeps a query that never arrives from hanging the test.
        responder.join(5_000)
        resolver.close()
        val answered = DnsPacketFilter.parseUdp(reply, reply.size)!!
        // Only the DNS message, from byte 28 on, reaches the resolver.
        assertArrayEquals(allowedQuery.copyOfRange(28, allowedQuery.size), forwarded)
        assertArrayEquals(byteArrayOf(10, 0, 0, 2), answered.dstIp)
        assertEquals(53, answered.srcPort)
        assertEquals(40000, answered.dstPort)
        assertEquals(0x80, answered.payload[3].toInt() and 0xFF) // the resolver's NOERROR reply

        // An extra domain the operator added passes as the DJI ones do, whatever its case and dots.
        DjiDomainAllowlist.setExtraDomains(service, setOf(" Maps.Example.org. "))
        // The extra domain is kept on the service, not in a static set: with an empty set the host
        // is refused, and with allowed(service) it passes.
        assertFalse(DjiDomainAllowlist.isAllowed("tiles.maps.example.org", emptySet()))
        assertTrue(DjiDomainAllowlist.isAllowed("tiles.maps.example.org", DjiDomainAllowlist.allowed(service)))

        var asked = false
        val refusedQuery = dnsQuery("example.org")
        // A disallowed name is refused without calling the lambda, and the refusal keeps the
        // query's name and its 0x1234 ID.
        val refusal = service.answer(refusedQuery, refusedQuery.size) { asked = true; upstream }!!
        val refused = DnsPacketFilter.parseUdp(refusal, refusal.size)!!
        assertFalse(asked)
        assertEquals("example.org", DnsPacketFilter.parseQueryName(refused.payload))
        assertEquals(0x1234, ((refused.payload[0].toInt() and 0xFF) shl 8) or (refused.payload[1].toInt() and 0xFF))
        assertEquals(3, refused.payload[3].toInt() and 0x0F) // NXDOMAIN
    }

    @Test
    fun suffixMatchNeedsALabelBoundaryAndBlankHostsAreBlocked() {
        // A host that ends with a default domain's text but not at a dot is refused, a blank host
        // is refused, and a default domain with a trailing dot is allowed.
        assertFalse(DjiDomainAllowlist.isAllowed("evildji.com", DjiDomainAllowlist.DEFAULTS))
        assertFalse(DjiDomainAllowlist.isAllowed("  ", DjiDomainAllowlist.DEFAULTS))
        assertTrue(DjiDomainAllowlist.isAllowed("dji.com.", DjiDomainAllowlist.DEFAULTS))
    }
}
