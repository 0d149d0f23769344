/*
 * Runs one side of a SPAKE2 exchange over the ed25519 group and turns it into a 64-byte shared
 * key. generateMessage must be called first: it draws a random scalar, hashes the password, and
 * stores the scalar, the compensated password scalar, the hash and the outgoing message in mutable
 * fields. processMessage reads those fields back, removes the peer's mask, multiplies by the
 * stored scalar and hashes a length-prefixed transcript. The transcript is always written in
 * Alice-then-Bob order so both roles hash identical bytes. Calling processMessage first throws,
 * and so does a second generateMessage.
 */
package com.miratra.mdm.provisioning.adb

import java.math.BigInteger
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * SPAKE2 PAKE protocol implementation using ed25519 group.
 *
 * - Cofactor-compensated password scalar
 * - K = SHA512(lenPrefix(aliceName) + lenPrefix(bobName) + lenPrefix(aliceMsg) + lenPrefix(bobMsg) + lenPrefix(sharedKey) + lenPrefix(passwordHash))
 */
class Spake2Context(
    private val role: Role,
    private val myName: ByteArray,
    private val theirName: ByteArray,
    private val random: SecureRandom = SecureRandom(),
) {
    enum class Role { ALICE, BOB }

    companion object {
        /**
         * KEY_SIZE equals the SHA-512 digest length that processMessage returns; MESSAGE_SIZE is
         * the encoded point length that processMessage requires of the peer's message.
         */
        const val KEY_SIZE = 64
        const val MESSAGE_SIZE = 32

        private val M = decodeHex("5ada7e4bf6ddd9adb6626d32131c6b5c51a1e347a3478f53cfcf441b88eed12e")
        private val N = decodeHex("10e3df0ae37d8e7a99b5fe74b44672103dbddcbd06af680d71329a11693bc778")

        /**
         * Both points are decoded on first use, so a point that fails to decode throws inside
         * generateMessage or processMessage rather than at construction.
         */
        private val pointM: Ed25519Group.Point by lazy { Ed25519Group.decode(M) ?: throw IllegalStateException("SPAKE2 point M failed to decode") }
        private val pointN: Ed25519Group.Point by lazy { Ed25519Group.decode(N) ?: throw IllegalStateException("SPAKE2 point N failed to decode") }

        /**
         * Two hex characters make one byte, so "ab12" gives [0xab, 0x12]; an odd trailing
         * character is dropped and a non-hex pair throws NumberFormatException.
         */
        private fun decodeHex(hex: String): ByteArray {
            val result = ByteArray(hex.length / 2)
            for (i in result.indices) {
                result[i] = hex.substring(i * 2, i * 2 + 2).toInt(16).toByte()
            }
            return result
        }

        internal fun groupOrderForTest(): BigInteger = Ed25519Group.groupOrder
    }

    /**
     * All four stay null until generateMessage succeeds; myMessage also serves as the flag that
     * blocks a second generation.
     */
    private var privateKey: ByteArray? = null  // 32-byte group scalar shifted left by three bits
    private var passwordScalar: ByteArray? = null  // cofactor-compensated password scalar
    private var passwordHash: ByteArray? = null
    private var myMessage: ByteArray? = null

    /**
     * Generates: scalar * B + password_scalar * mask (M for Alice, N for Bob).
     * Note: the ephemeral scalar is multiplied by the BASEPOINT, not by the mask point.
     */
    fun generateMessage(password: ByteArray): ByteArray {
        if (myMessage != null) {
            throw IllegalStateException("SPAKE2 message was already generated")
        }

        // Reducing 64 random bytes rather than 32 keeps the result close to uniform modulo the
        // group order; the reduced value is below 2^253, so multiplying by eight still fits in 32
        // bytes.
        val rawScalar = ByteArray(64).also { random.nextBytes(it) }
        val scalar = leftShiftThree(reduceModGroupOrder(rawScalar))
        privateKey = scalar

        // scalar * B (basepoint)
        val scalarBase = Ed25519Group.scalarMultiplyBase(scalar)

        // password scalar (cofactor-compensated)
        val passwordHash = MessageDigest.getInstance("SHA-512").digest(password)
        this.passwordHash = passwordHash
        val passScalar = compensatedPasswordScalar(reduceModGroupOrder(passwordHash))
        passwordScalar = passScalar

        // passwordScalar * own mask point
        val passScalarM = Ed25519Group.scalarMultiply(passScalar, maskPoint(forSelf = true))

        // scalarBase + passScalarM
        val message = Ed25519Group.encode(Ed25519Group.add(scalarBase, passScalarM))
        myMessage = message
        return message
    }

    fun processMessage(theirMessage: ByteArray): ByteArray? {
        val scalar = privateKey ?: throw IllegalStateException("SPAKE2 message was not generated yet")
        val passScalar = passwordScalar ?: throw IllegalStateException("SPAKE2 message was not generated yet")
        val passwordHash = passwordHash ?: throw IllegalStateException("SPAKE2 message was not generated yet")
        val myMessage = myMessage ?: throw IllegalStateException("SPAKE2 message was not generated yet")
        // Bad peer input gives null rather than an exception, while missing local state throws.
        if (theirMessage.size != MESSAGE_SIZE) return null

        val theirPoint = Ed25519Group.decode(theirMessage) ?: return null

        // their_point - passScalar * otherMask
        val passScalarOther = Ed25519Group.scalarMultiply(passScalar, maskPoint(forSelf = false))
        // With matching passwords this leaves the peer's scalar times B, so both sides reach the
        // same point once their own scalar is applied.
        val unmasked = Ed25519Group.subtract(theirPoint, passScalarOther)

        val sharedKey = Ed25519Group.encode(Ed25519Group.scalarMultiply(scalar, unmasked))

        val transcript = MessageDigest.getInstance("SHA-512")
        // Each role maps itself onto the fixed Alice/Bob slots, so the two peers feed identical
        // bytes and get identical digests.
        if (role == Role.ALICE) {
            transcript.updateWithLengthPrefix(myName)
            transcript.updateWithLengthPrefix(theirName)
            transcript.updateWithLengthPrefix(myMessage)
            transcript.updateWithLengthPrefix(theirMessage)
        } else {
            transcript.updateWithLengthPrefix(theirName)
            transcript.updateWithLengthPrefix(myName)
            transcript.updateWithLengthPrefix(theirMessage)
            transcript.updateWithLengthPrefix(myMessage)
        }
        transcript.updateWithLengthPrefix(sharedKey)
        transcript.updateWithLengthPrefix(passwordHash)
        return transcript.digest()
    }

    /**
     * Alice masks with M and unmasks with N; Bob masks with N and unmasks with M.
     */
    private fun maskPoint(forSelf: Boolean): Ed25519Group.Point {
        val useM = (role == Role.ALICE) == forSelf
        return if (useM) pointM else pointN
    }

    /**
     * The length is written as 8 little-endian bytes before the data, so a 32-byte input is
     * preceded by 20 00 00 00 00 00 00 00.
     */
    private fun MessageDigest.updateWithLengthPrefix(data: ByteArray) {
        val len = ByteArray(8)
        var length = data.size.toLong()
        for (i in 0 until 8) {
            len[i] = (length and 0xff).toByte()
            length = length shr 8
        }
        update(len)
        update(data)
    }

    /**
     * Reads the bytes as a little-endian integer, reduces it modulo the group order and writes it
     * back as exactly 32 little-endian bytes.
     */
    private fun reduceModGroupOrder(wide: ByteArray): ByteArray {
        val value = Ed25519Group.littleEndianToBigInteger(wide)
        val reduced = value.mod(Ed25519Group.groupOrder)
        return Ed25519Group.bigIntegerToLittleEndian(reduced, 32)
    }

    /**
     * Shifts the array in place, carrying each byte's top three bits into the next byte: [0xff,
     * 0x01] becomes [0xf8, 0x0f], and the carry out of the last byte is dropped.
     */
    private fun leftShiftThree(value: ByteArray): ByteArray {
        var carry = 0
        for (i in value.indices) {
            val current = value[i].toInt() and 0xff
            value[i] = (carry or (current shl 3)).toByte()
            carry = current shr 5
        }
        return value
    }

    /**
     * Because the group order is odd, adding it clears bit 0, adding twice it clears bit 1 and
     * adding four times it clears bit 2. The value keeps its residue modulo the order but becomes
     * a multiple of eight, and it stays below eight times the order, so it fits in 32 bytes.
     */
    private fun compensatedPasswordScalar(reduced: ByteArray): ByteArray {
        var scalar = Ed25519Group.littleEndianToBigInteger(reduced)
        var groupOrder = Ed25519Group.groupOrder
        for (bit in 0 until 3) {
            if (scalar.testBit(bit)) {
                scalar = scalar.add(groupOrder)
            }
            groupOrder = groupOrder.shiftLeft(1)
        }
        val compensated = Ed25519Group.bigIntegerToLittleEndian(scalar, 32)
        require(compensated[0].toInt() and 7 == 0) {
            "password scalar was not brought into the subgroup"
        }
        return compensated
    }
}
