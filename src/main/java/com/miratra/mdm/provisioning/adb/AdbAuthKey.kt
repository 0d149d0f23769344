package com.miratra.mdm.provisioning.adb

import android.content.Context
import android.util.Base64
import java.io.File
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Manages the device-local RSA identity used for ADB authentication.
 *
 * ```
 *                     ┌───────────────────────────────┐
 *  noBackupFilesDir ──│ RSA private key (PKCS#8)      │──> AUTH signature
 *                     │ RSA public key (X.509)        │──> ADB AUTH public key
 *                     └───────────────────────────────┘
 * ```
 *
 * GOTCHA: ADB authentication is not ordinary X.509 certificate authentication. The peer expects a
 * 524-byte little-endian RSA public-key structure, base64-encoded on a single text line followed by
 * a comment and a NUL byte:
 *
 * ```
 * uint32 modulus word count
 * uint32 negative-inverse of (modulus mod 2^32)
 * uint32 modulus, little-endian words
 * uint32 (2^2048)^2 mod modulus, little-endian words
 * uint32 public exponent
 * ```
 *
 * Signing applies raw RSA to a manually PKCS#1-padded SHA-1 challenge, not a hash-and-sign signature.
 */
class AdbAuthKey private constructor(
    internal val keyPair: KeyPair
) {
    /** Signs the raw 20-byte SHA-1 challenge supplied by an ADB AUTH TOKEN. */
    fun sign(challenge: ByteArray): ByteArray {
        // Raw RSA signs a single 256-byte block, so the challenge must be exactly 20 bytes: 236
        // bytes of padding plus the 20-byte digest fill the modulus.
        require(challenge.size == SHA1_DIGEST_BYTES) { "ADB challenge must be a SHA-1 digest" }
        val cipher = Cipher.getInstance("RSA/ECB/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, keyPair.private)
        // update only buffers the padding; doFinal appends the challenge, so RSA runs once over
        // padding followed by digest.
        cipher.update(signaturePadding(challenge.size))
        return cipher.doFinal(challenge)
    }

    /** Returns the exact bytes sent in ADB AUTH RSA PUBLIC KEY, including its NUL terminator. */
    fun encodePublicKey(): ByteArray = (publicKeyLine() + 0.toChar()).toByteArray(Charsets.UTF_8)

    /** The encoded public key followed by its comment. */
    fun publicKeyLine(): String = "${encodeModulus()} $KEY_COMMENT"

    private fun encodeModulus(): String {
        val publicKey = keyPair.public as RSAPublicKey
        val modulus = IntArray(MODULUS_WORDS)
        val inverseSquare = IntArray(MODULUS_WORDS)
        // radix is 2^32, the word size for splitting the modulus and for the Montgomery inverse.
        val radix = BigInteger.ZERO.setBit(Int.SIZE_BITS)
        var remainingModulus = publicKey.modulus
        // 2^2048 squared, reduced mod n, which the ADB key structure expects.
        var inverseSquareRemainder = BigInteger.ZERO.setBit(MODULUS_BITS)
            .modPow(BigInteger.valueOf(2), remainingModulus)

        // modInverse needs an odd value; RSA moduli are odd, so n mod 2^32 is invertible. It is
        // negated when written.
        val inverseModulusMod32 = publicKey.modulus.remainder(radix).modInverse(radix)

        repeat(MODULUS_WORDS) { wordIndex ->
            // Splits the modulus and R^2 mod n into base-2^32 words, least significant first.
            val inverseRemainder = inverseSquareRemainder.divideAndRemainder(radix)
            inverseSquareRemainder = inverseRemainder[0]
            // toInt keeps the low 32 bits, so words of 2^31 or more become negative Ints but still
            // serialize to the same four bytes.
            inverseSquare[wordIndex] = inverseRemainder[1].toInt()

            val modulusRemainder = remainingModulus.divideAndRemainder(radix)
            remainingModulus = modulusRemainder[0]
            modulus[wordIndex] = modulusRemainder[1].toInt()
        }

        // Little-endian because every uint32 in the ADB key structure is little-endian.
        val payload = ByteBuffer.allocate(ENCODED_KEY_BYTES).order(ByteOrder.LITTLE_ENDIAN)
        payload.putInt(MODULUS_WORDS)
        payload.putInt(inverseModulusMod32.negate().toInt())
        repeat(MODULUS_WORDS) { payload.putInt(modulus[it]) }
        repeat(MODULUS_WORDS) { payload.putInt(inverseSquare[it]) }
        // toInt keeps only the low 32 bits of the public exponent.
        payload.putInt(publicKey.publicExponent.toInt())
        return Base64.encodeToString(payload.array(), Base64.NO_WRAP)
    }

    /** Builds the EMSA-PKCS1-v1_5 padding and SHA-1 DigestInfo prefix that precede the challenge. */
    private fun signaturePadding(challengeSize: Int): ByteArray {
        // Example: 256 - 20 = 236 bytes of block, 236 - 15 = 221, so index 0 holds 00, index 1
        // holds 01, indexes 2..219 hold FF, index 220 holds 00 and indexes 221..235 hold the
        // DigestInfo.
        val blockSize = MODULUS_BYTES - challengeSize
        val paddingSize = blockSize - DIGEST_HEADER.size
        // More than 3 leaves room for 00 01, at least one FF and the 00 separator.
        require(paddingSize > 3) { "Challenge of $challengeSize bytes does not fit the signature block" }

        return ByteArray(blockSize).also { padding ->
            padding[0] = 0x00
            padding[1] = 0x01
            for (index in 2 until paddingSize - 1) padding[index] = 0xFF.toByte()
            padding[paddingSize - 1] = 0x00
            DIGEST_HEADER.copyInto(padding, paddingSize)
        }
    }

    companion object {
        private const val PRIVATE_KEY_FILE = "adb_local_private.key"
        private const val PUBLIC_KEY_FILE = "adb_local_public.key"
        private const val KEY_COMMENT = "abloq@device"

        private const val MODULUS_BITS = 2048
        private const val MODULUS_BYTES = 256
        private const val MODULUS_WORDS = 64
        private const val SHA1_DIGEST_BYTES = 20
        /**
         * 8 bytes for word count and inverse, 2 × 256 for modulus and R^2, 4 for the exponent,
         * giving 524.
         */
        private const val ENCODED_KEY_BYTES = 8 + MODULUS_BYTES * 2 + Int.SIZE_BYTES

        /** DigestInfo prefix for SHA-1. */
        private val DIGEST_HEADER = byteArrayOf(
            0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14
        )

        /**
         * Loads the stored local identity, or generates one and stores it in no-backup app storage.
         *
         * @param context Android context used to find app-private storage.
         * @return local RSA ADB authentication identity.
         * @throws NoSuchAlgorithmException if no RSA key generator is available.
         */
        fun loadOrCreate(context: Context): AdbAuthKey {
            val directory = context.noBackupFilesDir
            val privateFile = File(directory, PRIVATE_KEY_FILE)
            val publicFile = File(directory, PUBLIC_KEY_FILE)
            val storedKey = runCatching {
                // Both files must exist; a lone file is ignored and overwritten by a new pair.
                if (!privateFile.exists() || !publicFile.exists()) return@runCatching null
                val factory = KeyFactory.getInstance("RSA")
                KeyPair(
                    factory.generatePublic(X509EncodedKeySpec(publicFile.readBytes())),
                    factory.generatePrivate(
                        PKCS8EncodedKeySpec(privateFile.readBytes())
                    )
                )
            }.getOrNull()
            if (storedKey != null) return AdbAuthKey(storedKey)

            return AdbAuthKey(
                KeyPairGenerator.getInstance("RSA").apply { initialize(MODULUS_BITS) }.generateKeyPair()
            ).also {
                // Write failures are swallowed: the returned key still works now, but the next
                // call generates a different pair if either file was not saved.
                runCatching {
                    privateFile.writeBytes(it.keyPair.private.encoded)
                    publicFile.writeBytes(it.keyPair.public.encoded)
                }
            }
        }
    }
}
