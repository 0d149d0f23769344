package com.miratra.mdm.provisioning.adb

import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads and writes the 24-byte little-endian ADB stream headers.
 *
 * ```
 * frame = command | arg0 | arg1 | payloadLength | payloadChecksum | commandMagic
 *                 32-bit LE words                  payload bytes follow this header
 * ```
 *
 * GOTCHA: ADB payload checksum is the unsigned byte sum of the payload, not a CRC or digest. The
 * reader accepts a zero header checksum without checking it and limits payloads to 1 MiB.
 */
class AdbFrameStream(
    private val input: InputStream,
    private val output: OutputStream,
    private val pollTimeoutMs: Int
) {
    /** Sends one ADB frame and flushes it to the socket. */
    fun write(command: Int, arg0: Int, arg1: Int, payload: ByteArray) {
        val header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN)
        header.putInt(command)
        header.putInt(arg0)
        header.putInt(arg1)
        header.putInt(payload.size)
        // Unsigned byte sum: payload FF 01 gives 256, not 0.
        header.putInt(payload.sumOf { it.toInt() and 0xFF })
        // The magic word is the bitwise complement of the command; read checks the same relation.
        header.putInt(command.inv())
        output.write(header.array())
        if (payload.isNotEmpty()) output.write(payload)
        output.flush()
    }

    /** Reads a complete frame even when the platform socket delivers the header in pieces. */
    fun read(): AdbFrame {
        // One deadline covers header and payload together. Example: 500 ms poll timeout gives
        // 1,500 ms to assemble the frame.
        val deadline = System.currentTimeMillis() + pollTimeoutMs * ASSEMBLY_POLLS
        val header = ByteArray(24).also { readFully(it, deadline) }
        val values = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
        val command = values.int
        val arg0 = values.int
        val arg1 = values.int
        val payloadLength = values.int
        val payloadChecksum = values.int
        val magic = values.int

        // Header checks run before allocation so a corrupt length cannot allocate more than 1 MiB.
        require(magic == command.inv()) { "Invalid ADB message magic" }
        require(payloadLength in 0..1_048_576) { "Invalid ADB payload length" }
        val payload = ByteArray(payloadLength).also { readPayload(it, deadline) }
        val actualChecksum = payload.sumOf { it.toInt() and 0xFF }
        // A zero checksum from the sender bypasses verification for any payload.
        require(actualChecksum == payloadChecksum || payloadChecksum == 0) { "Invalid ADB payload checksum" }

        return AdbFrame(command, arg0, arg1, payload)
    }

    /**
     * Fills [target] completely. A timeout before the first byte is rethrown; later timeouts are
     * retried until [deadline] has passed.
     */
    private fun readFully(target: ByteArray, deadline: Long) {
        var offset = 0
        while (offset < target.size) {
            val count = try {
                input.read(target, offset, target.size - offset)
            } catch (exception: SocketTimeoutException) {
                // With nothing read into this buffer yet, the timeout reaches the caller as an
                // idle poll.
                if (offset == 0) throw exception
                if (System.currentTimeMillis() >= deadline) {
                    throw IOException("ADB frame truncated after $offset bytes")
                }
                continue
            }
            // -1 means the peer closed the connection before the buffer was filled.
            if (count < 0) throw EOFException("ADB connection closed")
            offset += count
        }
    }

    /** Fills the payload after a header; a timeout before its first byte is retried until [deadline]. */
    private fun readPayload(target: ByteArray, deadline: Long) {
        while (true) {
            try {
                return readFully(target, deadline)
            } catch (exception: SocketTimeoutException) {
                if (System.currentTimeMillis() >= deadline) {
                    throw IOException("ADB frame truncated after header")
                }
            }
        }
    }

    private companion object {
        const val ASSEMBLY_POLLS = 3L
    }
}
