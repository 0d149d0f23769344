/*
 * Implements edwards25519 point arithmetic over BigInteger. Points travel as 32-byte encodings:
 * decode recovers x from y and a sign bit, add, negate and double-and-add scalarMultiply work on
 * extended (X, Y, Z, T) coordinates, and encode divides by Z to get back to affine bytes. The
 * curve constants below are computed once and shared by every call, and the little-endian helpers
 * handle byte order for both scalars and encodings.
 */
package com.miratra.mdm.provisioning.adb

import java.math.BigInteger

/**
 * Pure Kotlin edwards25519 arithmetic: point decoding, encoding, addition and scalar
 * multiplication.
 */
internal object Ed25519Group {
    val fieldOrder: BigInteger = BigInteger.valueOf(2).pow(255).subtract(BigInteger.valueOf(19))
    val groupOrder: BigInteger =
        BigInteger.valueOf(2).pow(252).add(BigInteger("27742317777372353535851937790883648493"))

    private val two = BigInteger.valueOf(2)
    /**
     * The curve constant d is -121665 divided by 121666, taken mod p as a multiply by the modular
     * inverse.
     */
    private val d = BigInteger.valueOf(-121665).multiply(
        BigInteger.valueOf(121666).modInverse(fieldOrder),
    ).mod(fieldOrder)
    private val doubleD = d.multiply(two).mod(fieldOrder)
    /**
     * 2 raised to (p-1)/4 is a square root of -1 mod p, and recoverX uses it to correct a
     * candidate root whose square came out as -ratio.
     */
    private val sqrtMinusOne = two.modPow(
        fieldOrder.subtract(BigInteger.ONE).divide(BigInteger.valueOf(4)),
        fieldOrder,
    )
    /**
     * Because p is 5 mod 8, ratio raised to (p+3)/8 gives a root of either ratio or -ratio.
     */
    private val sqrtExponent = fieldOrder.add(BigInteger.valueOf(3)).divide(BigInteger.valueOf(8))

    class Point(val x: BigInteger, val y: BigInteger, val z: BigInteger, val t: BigInteger)

    val identity = Point(BigInteger.ZERO, BigInteger.ONE, BigInteger.ONE, BigInteger.ZERO)

    /**
     * The base point has y = 4/5 and the even x, which is sign bit 0.
     */
    val base: Point by lazy {
        val y = BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(fieldOrder)).mod(fieldOrder)
        val x = checkNotNull(recoverX(y, 0)) { "edwards25519 base point is not on the curve" }
        fromAffine(x, y)
    }

    fun decode(encoded: ByteArray): Point? {
        if (encoded.size != 32) return null
        val bytes = encoded.copyOf()
        // The top bit of the last byte holds the parity of x, and the other 255 bits hold y.
        val signBit = (bytes[31].toInt() shr 7) and 1
        bytes[31] = (bytes[31].toInt() and 0x7f).toByte()
        val y = littleEndianToBigInteger(bytes)
        // Encodings whose y is at least p are rejected, so only the reduced form of y decodes.
        if (y >= fieldOrder) return null
        val x = recoverX(y, signBit) ?: return null
        return fromAffine(x, y)
    }

    fun encode(point: Point): ByteArray {
        // Dividing X and Y by Z returns to affine coordinates, and only x's low bit is kept, in
        // the top bit.
        val inverseZ = point.z.modInverse(fieldOrder)
        val x = point.x.multiply(inverseZ).mod(fieldOrder)
        val y = point.y.multiply(inverseZ).mod(fieldOrder)
        return bigIntegerToLittleEndian(y, 32).also { encoded ->
            if (x.testBit(0)) encoded[31] = (encoded[31].toInt() or 0x80).toByte()
        }
    }

    /**
     * Adds two points given in extended twisted Edwards coordinates (X, Y, Z, T).
     */
    fun add(first: Point, second: Point): Point {
        // These are unified formulas, so they also double a point when both arguments are the
        // same, as scalarMultiply does.
        val a = first.y.subtract(first.x).multiply(second.y.subtract(second.x)).mod(fieldOrder)
        val b = first.y.add(first.x).multiply(second.y.add(second.x)).mod(fieldOrder)
        val c = first.t.multiply(doubleD).multiply(second.t).mod(fieldOrder)
        val z = first.z.multiply(two).multiply(second.z).mod(fieldOrder)
        val e = b.subtract(a).mod(fieldOrder)
        val f = z.subtract(c).mod(fieldOrder)
        val g = z.add(c).mod(fieldOrder)
        val h = b.add(a).mod(fieldOrder)
        return Point(
            x = e.multiply(f).mod(fieldOrder),
            y = g.multiply(h).mod(fieldOrder),
            z = f.multiply(g).mod(fieldOrder),
            t = e.multiply(h).mod(fieldOrder),
        )
    }

    fun negate(point: Point): Point = Point(
        x = fieldOrder.subtract(point.x).mod(fieldOrder),
        y = point.y,
        z = point.z,
        t = fieldOrder.subtract(point.t).mod(fieldOrder),
    )

    fun subtract(first: Point, second: Point): Point = add(first, negate(second))

    /**
     * The scalar is read as an unsigned little-endian number, and an empty array yields identity.
     * For example, with 6 (binary 110): bit 0 adds nothing and addend becomes 2P, bit 1 makes
     * result 2P and addend 4P, and bit 2 makes result 6P.
     */
    fun scalarMultiply(scalar: ByteArray, point: Point): Point {
        var addend = point
        var result = identity
        var value = littleEndianToBigInteger(scalar)
        while (value > BigInteger.ZERO) {
            if (value.testBit(0)) {
                result = add(result, addend)
            }
            addend = add(addend, addend)
            value = value.shiftRight(1)
        }
        return result
    }

    fun scalarMultiplyBase(scalar: ByteArray): Point = scalarMultiply(scalar, base)

    private fun fromAffine(x: BigInteger, y: BigInteger): Point =
        Point(x = x, y = y, z = BigInteger.ONE, t = x.multiply(y).mod(fieldOrder))

    /**
     * This solves x^2 = (y^2 - 1) / (d*y^2 + 1) and returns null when no root exists. It then
     * picks the root whose parity matches signBit.
     */
    private fun recoverX(y: BigInteger, signBit: Int): BigInteger? {
        val ySquared = y.multiply(y).mod(fieldOrder)
        val u = ySquared.subtract(BigInteger.ONE).mod(fieldOrder)
        val v = d.multiply(ySquared).add(BigInteger.ONE).mod(fieldOrder)
        if (v.signum() == 0) return null
        val ratio = u.multiply(v.modInverse(fieldOrder)).mod(fieldOrder)
        var x = ratio.modPow(sqrtExponent, fieldOrder)
        if (x.multiply(x).mod(fieldOrder) != ratio) {
            x = x.multiply(sqrtMinusOne).mod(fieldOrder)
        }
        if (x.multiply(x).mod(fieldOrder) != ratio) return null
        if (x.testBit(0) != (signBit == 1)) x = fieldOrder.subtract(x).mod(fieldOrder)
        return x
    }

    fun littleEndianToBigInteger(bytes: ByteArray): BigInteger {
        // The extra leading zero byte keeps BigInteger non-negative. For example, [0x01, 0x02]
        // becomes [0, 0x02, 0x01], which is 513.
        val bigEndian = ByteArray(bytes.size + 1)
        for (index in bytes.indices) {
            bigEndian[bytes.size - index] = bytes[index]
        }
        return BigInteger(bigEndian)
    }

    fun bigIntegerToLittleEndian(value: BigInteger, length: Int): ByteArray {
        val output = ByteArray(length)
        // toByteArray is big-endian and may start with a sign byte. Copying from its end keeps
        // only the low length bytes, so 255 ([0x00, 0xFF]) gives [0xFF, 0, ...].
        val source = value.toByteArray()
        var sourceIndex = source.lastIndex
        var outputIndex = 0
        while (sourceIndex >= 0 && outputIndex < length) {
            output[outputIndex++] = source[sourceIndex--]
        }
        return output
    }
}
