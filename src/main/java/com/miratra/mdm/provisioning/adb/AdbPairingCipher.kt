package com.miratra.mdm.provisioning.adb

import org.bouncycastle.crypto.digests.SHA256Digest
import org.bouncycastle.crypto.generators.HKDFBytesGenerator
import org.bouncycastle.crypto.params.HKDFParameters
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128-GCM frame protection for the ADB pairing channel.
 *
 * ```
 * key material
 *        |
 *        v
 * HKDF-SHA-256 -> AES-128 key
 * 12-byte nonce: little-endian message counter in the first 8 bytes
 * ```
 *
 * The encrypt and decrypt counters start at zero and are advanced independently, each only after a
 * successful operation.
 */
class AdbPairingCipher(keyMaterial: ByteArray) {
    private val key = SecretKeySpec(deriveKey(keyMaterial), "AES")
    private var encryptSequence = 0L
    private var decryptSequence = 0L

    /** Authenticates and encrypts one complete plaintext frame. */
    fun encrypt(plaintext: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce(encryptSequence)))
        // The counter advances only after success, so each encrypted frame gets a distinct nonce
        // in send order.
        return cipher.doFinal(plaintext).also { encryptSequence += 1 }
    }

    /** Verifies and decrypts one complete ciphertext frame, returning null for any auth failure. */
    fun decrypt(ciphertext: ByteArray): ByteArray? = try {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce(decryptSequence)))
        // A failed authentication leaves the counter unchanged, so the next frame is decrypted
        // with the same nonce.
        cipher.doFinal(ciphertext).also { decryptSequence += 1 }
    } catch (_: Exception) {
        null
    }

    /**
     * Example: sequence 1 gives 01 followed by eleven 00 bytes; bytes 8..11 stay zero.
     */
    private fun nonce(sequence: Long): ByteArray = ByteArray(NONCE_BYTES).also { bytes ->
        var remaining = sequence
        repeat(Long.SIZE_BYTES) {
            bytes[it] = (remaining and 0xFF).toByte()
            remaining = remaining ushr Byte.SIZE_BITS
        }
    }

    private fun deriveKey(keyMaterial: ByteArray): ByteArray {
        return ByteArray(KEY_BYTES).also { output ->
            HKDFBytesGenerator(SHA256Digest()).apply {
                // No salt; both peers must use the same key material and info string to derive the
                // same 16-byte key.
                init(HKDFParameters(keyMaterial, null, HKDF_INFO))
                generateBytes(output, 0, KEY_BYTES)
            }
        }
    }

    companion object {
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val KEY_BYTES = 16
        private const val NONCE_BYTES = 12
        private const val TAG_BITS = 128
        /**
         * Public so callers can size frames: ciphertext is plaintext length plus 16 tag bytes.
         */
        const val TAG_BYTES = 16
        private val HKDF_INFO = "adb pairing_auth aes-128-gcm key".toByteArray()
    }
}
