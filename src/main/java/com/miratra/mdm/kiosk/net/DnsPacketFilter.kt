package com.miratra.mdm.kiosk.net

/**
 * DnsPacketFilter — pure (no Android dependency) parsing + packet-building
 * helpers for intercepting UDP DNS queries read from a TUN interface.
 *
 * Scope is deliberately narrow — just enough of IPv4/IPv6 header parsing,
 * DNS header + question-section parsing, and response-datagram synthesis to
 * intercept a UDP DNS query and reflect a reply back.
 */
object DnsPacketFilter {

    private const val PROTO_UDP = 17
    private const val IPV6_NEXT_UDP = 17
    const val DNS_PORT = 53

    /**
     * A parsed UDP datagram, with just enough retained context to build a
     * reflected reply. All byte arrays are fresh, exactly-sized copies of
     * the source packet.
     *
     * @param srcIp the sender's address, used as the reply's destination.
     * @param dstIp the address the sender was trying to reach, used as the
     *   reply's source.
     */
    data class UdpDatagram(
        val ipVersion: Int,
        val srcIp: ByteArray,
        val dstIp: ByteArray,
        val srcPort: Int,
        val dstPort: Int,
        val payload: ByteArray,
    )

    /**
     * Parse [packet] (`0..length`) as a UDP/IPv4 or UDP/IPv6 datagram.
     * Returns null for anything that isn't UDP (TCP, ICMP, etc.) or is
     * malformed/truncated.
     */
    fun parseUdp(packet: ByteArray, length: Int): UdpDatagram? {
        if (length < 1) return null
        /**
         * The high nibble of byte 0 is the IP version, so 0x45 ushr 4 = 4.
         */
        return when (toUnsignedByte(packet[0]) ushr 4) {
            4 -> parseIpv4(packet, length)
            6 -> parseIpv6(packet, length)
            else -> null
        }
    }

    private fun parseIpv4(packet: ByteArray, length: Int): UdpDatagram? {
        if (length < 20) return null
        // IHL counts 32-bit words, so 0x45 gives 5 × 4 = 20 bytes. Options make it longer, and UDP
        // starts after them.
        val headerLen = (toUnsignedByte(packet[0]) and 0x0F) * 4
        if (headerLen < 20 || headerLen > length) return null
        if (toUnsignedByte(packet[9]) != PROTO_UDP) return null
        // The length is clamped to the bytes actually read, so a truncated packet never indexes
        // past the buffer. Trailing bytes beyond the declared length are excluded from the
        // payload.
        val totalLen = readU16(packet, 2).coerceAtMost(length)
        // The region must still hold the IP header plus the 8-byte UDP header.
        if (totalLen < headerLen + 8) return null

        return parseUdpBody(
            packet = packet,
            l4Offset = headerLen,
            end = totalLen,
            ipVersion = 4,
            srcIp = packet.copyOfRange(12, 16),
            dstIp = packet.copyOfRange(16, 20),
        )
    }

    private fun parseIpv6(packet: ByteArray, length: Int): UdpDatagram? {
        if (length < 40) return null
        // Only the fixed Next Header byte is checked. A packet with extension headers before UDP
        // yields null.
        if (toUnsignedByte(packet[6]) != IPV6_NEXT_UDP) return null
        val payloadLen = readU16(packet, 4)
        // Payload length excludes the 40-byte fixed header. It is clamped to the bytes read, as
        // for IPv4.
        val end = (40 + payloadLen).coerceAtMost(length)
        if (end < 40 + 8) return null

        return parseUdpBody(
            packet = packet,
            l4Offset = 40,
            end = end,
            ipVersion = 6,
            srcIp = packet.copyOfRange(8, 24),
            dstIp = packet.copyOfRange(24, 40),
        )
    }

    private fun parseUdpBody(
        packet: ByteArray,
        l4Offset: Int,
        end: Int,
        ipVersion: Int,
        srcIp: ByteArray,
        dstIp: ByteArray,
    ): UdpDatagram? {
        // This keeps the 8-byte UDP header inside end before the ports are read.
        if (end - l4Offset < 8) return null
        val srcPort = readU16(packet, l4Offset)
        val dstPort = readU16(packet, l4Offset + 2)
        // The UDP length field is not read; the payload runs to the IP-derived end.
        val payload = packet.copyOfRange(l4Offset + 8, end)
        return UdpDatagram(
            ipVersion = ipVersion,
            srcIp = srcIp,
            dstIp = dstIp,
            srcPort = srcPort,
            dstPort = dstPort,
            payload = payload,
        )
    }

    /**
     * Parse just enough of a raw DNS message ([dns]: the UDP payload, no
     * IP/UDP headers) to read the first queried name, lowercased. Returns
     * null for anything malformed or using DNS name compression in the
     * question itself.
     */
    fun parseQueryName(dns: ByteArray): String? {
        // The input needs the 12-byte header plus at least one byte of the name.
        if (dns.size < 13) return null
        val qdcount = readU16(dns, 4)
        if (qdcount < 1) return null

        val labels = mutableListOf<String>()
        var offset = 12
        var safety = 0
        // At most 128 length bytes are examined. A name with more labels, or one running off the
        // end, yields null.
        while (offset < dns.size && safety++ < 128) {
            val len = toUnsignedByte(dns[offset])
            // For example, 3 "fly" 3 "dji" 3 "com" 0 gives "fly.dji.com". A root-only name gives
            // "".
            if (len == 0) return labels.joinToString(".").lowercase()
            if (len and 0xC0 != 0) return null // name compression — bail, see kdoc
            offset++
            if (offset + len > dns.size) return null
            // Bytes are decoded as US-ASCII, and case is folded once, on the joined name.
            labels.add(String(dns, offset, len, Charsets.US_ASCII))
            offset += len
        }
        return null
    }

    /**
     * Build a DNS response that carries no answers and returns `RCODE=3`
     * (NXDOMAIN) — "this name does not exist" — for the same question as
     * [dns].
     */
    fun buildNxDomain(dns: ByteArray): ByteArray? {
        if (dns.size < 12) return null
        // The copy stops after the first question, so any later questions and all other sections
        // are dropped.
        val questionEnd = questionSectionEnd(dns) ?: return null
        val response = dns.copyOfRange(0, questionEnd)

        // Byte 2: QR=1 (this is a response), opcode copied from the query,
        // RD copied (recursion desired), everything else 0 (no AA/TC).
        response[2] = ((toUnsignedByte(response[2]) and 0x01) or 0x80 or (toUnsignedByte(response[2]) and 0x78)).toByte()
        // Byte 3: RA=1, Z=0, RCODE=3 (NXDOMAIN).
        response[3] = 0x83.toByte()

        // QDCOUNT is forced to 1 because only the first question was copied, whatever the query's
        // count.
        writeU16(response, 4, 1) // QDCOUNT — still echo the one question back
        writeU16(response, 6, 0) // ANCOUNT
        writeU16(response, 8, 0) // NSCOUNT
        writeU16(response, 10, 0) // ARCOUNT — strip any OPT record the query may have carried
        return response
    }

    private fun questionSectionEnd(dns: ByteArray): Int? {
        var offset = 12
        var safety = 0
        while (offset < dns.size && safety++ < 128) {
            val len = toUnsignedByte(dns[offset])
            if (len == 0) {
                offset += 1 // root label terminator
                offset += 4 // QTYPE + QCLASS
                // Offset now sits past the terminator, QTYPE and QCLASS. A query cut short inside
                // those 4 bytes yields null.
                return if (offset <= dns.size) offset else null
            }
            if (len and 0xC0 != 0) return null
            // There is no bounds check here. An overrun ends the loop and the function returns
            // null.
            offset += 1 + len
        }
        return null
    }

    /**
     * Build a complete IP+UDP packet addressed back to [request]'s original
     * sender, carrying [replyPayload] as its UDP payload. Src/dst are
     * swapped. For IPv4 the header checksum is computed and the UDP
     * checksum is left zero ("no checksum"); for IPv6 the UDP checksum is
     * computed.
     */
    fun buildUdpReply(request: UdpDatagram, replyPayload: ByteArray): ByteArray? = when (request.ipVersion) {
        4 -> buildIpv4Udp(request, replyPayload)
        6 -> buildIpv6Udp(request, replyPayload)
        else -> null
    }

    private fun buildIpv4Udp(request: UdpDatagram, payload: ByteArray): ByteArray {
        val ipHeaderLen = 20
        val udpLen = 8 + payload.size
        val totalLen = ipHeaderLen + udpLen
        val packet = ByteArray(totalLen)

        // TOS, identification and flags/fragment offset stay 0 from the fresh array.
        packet[0] = 0x45 // v4, 5-word (20-byte) header
        writeU16(packet, 2, totalLen)
        packet[8] = 64 // TTL
        packet[9] = PROTO_UDP.toByte()
        request.dstIp.copyInto(packet, 12, 0, 4) // our "source" is the old destination
        request.srcIp.copyInto(packet, 16, 0, 4)

        // The checksum field must be zero while the header is summed.
        writeU16(packet, 10, 0)
        // Only the 20 IP header bytes are covered, not the UDP part.
        writeU16(packet, 10, checksum16(packet, 0, ipHeaderLen))

        val u = ipHeaderLen
        writeU16(packet, u, request.dstPort) // swapped
        writeU16(packet, u + 2, request.srcPort)
        writeU16(packet, u + 4, udpLen)
        writeU16(packet, u + 6, 0) // UDP checksum disabled (valid for IPv4)
        payload.copyInto(packet, u + 8)
        return packet
    }

    private fun buildIpv6Udp(request: UdpDatagram, payload: ByteArray): ByteArray {
        val ipHeaderLen = 40
        val udpLen = 8 + payload.size
        val totalLen = ipHeaderLen + udpLen
        val packet = ByteArray(totalLen)

        packet[0] = 0x60 // v6, traffic class 0, flow label 0
        writeU16(packet, 4, udpLen) // IPv6 "payload length" excludes the fixed 40-byte header
        packet[6] = IPV6_NEXT_UDP.toByte()
        packet[7] = 64 // hop limit
        request.dstIp.copyInto(packet, 8, 0, 16)
        request.srcIp.copyInto(packet, 24, 0, 16)

        val u = ipHeaderLen
        writeU16(packet, u, request.dstPort)
        writeU16(packet, u + 2, request.srcPort)
        writeU16(packet, u + 4, udpLen)
        writeU16(packet, u + 6, 0) // placeholder, filled in below
        payload.copyInto(packet, u + 8)

        // This runs after the payload is copied and with the field at zero, because the checksum
        // covers the whole UDP segment.
        writeU16(packet, u + 6, ipv6UdpChecksum(packet, u, udpLen))
        return packet
    }

    /**
     * Fields are big-endian (network order), and offset + 1 must be in range.
     */
    private fun readU16(data: ByteArray, offset: Int): Int =
        (toUnsignedByte(data[offset]) shl 8) or toUnsignedByte(data[offset + 1])

    private fun writeU16(data: ByteArray, offset: Int, value: Int) {
        data[offset] = ((value ushr 8) and 0xFF).toByte()
        data[offset + 1] = (value and 0xFF).toByte()
    }

    private fun toUnsignedByte(b: Byte): Int = b.toInt() and 0xFF

    /** One's-complement checksum over [length] bytes of [data] at [offset]. */
    private fun checksum16(data: ByteArray, offset: Int, length: Int): Int {
        var sum = 0L
        var i = offset
        val end = offset + length
        while (i + 1 < end) {
            sum += readU16(data, i)
            i += 2
        }
        // An odd trailing byte is padded with a zero low byte, so a lone 0xAB counts as 0xAB00.
        if (i < end) sum += toUnsignedByte(data[i]) shl 8
        // Carries fold back into the low 16 bits, so 0x1_2345 becomes 0x2346.
        while (sum shr 16 != 0L) sum = (sum and 0xFFFF) + (sum shr 16)
        return (sum.inv() and 0xFFFF).toInt()
    }

    /**
     * IPv6's UDP checksum covers a pseudo-header
     * (src(16) + dst(16) + UDP length + next-header)
     * then the UDP segment itself; a sum of zero is transmitted as all-ones.
     */
    private fun ipv6UdpChecksum(packet: ByteArray, udpOffset: Int, udpLength: Int): Int {
        var sum = 0L
        // The loop covers both the source (8..23) and destination (24..39) addresses.
        var i = 8 // src starts at byte 8 of the IPv6 header
        while (i < 40) {
            sum += readU16(packet, i)
            i += 2
        }
        // The pseudo-header's length and next-header fields are added as plain numbers.
        sum += udpLength.toLong() + IPV6_NEXT_UDP
        var u = udpOffset
        val end = udpOffset + udpLength
        while (u + 1 < end) {
            sum += readU16(packet, u)
            u += 2
        }
        if (u < end) sum += toUnsignedByte(packet[u]) shl 8
        while (sum shr 16 != 0L) sum = (sum and 0xFFFF) + (sum shr 16)
        val checksum = (sum.inv() and 0xFFFF).toInt()
        return if (checksum == 0) 0xFFFF else checksum
    }
}
