/*
 * Tracks which one-time master code ids have been used and whether a password reset is authorized,
 * and derives a short device challenge from a keystore identity key. Every public method is
 * synchronized on the instance, so the read-modify-write in markSpent cannot interleave with other
 * calls. Both state files pass through writeEncrypted and readEncrypted, each under its own
 * associated-data label. The AES key is created on the first write only, so reading a file whose
 * key is gone throws. The EC identity key is separate and serves only the challenge.
 */
package com.miratra.mdm.mastercode

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.ECGenParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists spent one-time code ids and the password-reset authorization in the
 * no-backup directory, encrypted with an AndroidKeyStore AES-GCM key.
 * Each record is: format version, IV length, IV, ciphertext.
 */
@Singleton
class MasterCodeStore @Inject constructor(
    @ApplicationContext context: Context,
    private val gson: Gson
) {
    /**
     * AtomicFile writes to a temporary file and swaps it in on finishWrite, so readers see either
     * the old record or the new one.
     */
    private val spentFile = AtomicFile(context.noBackupFilesDir.resolve(SPENT_FILE_NAME))
    private val resetAuthorizedFile = AtomicFile(context.noBackupFilesDir.resolve(RESET_AUTHORIZED_FILE_NAME))

    /**
     * Hashes the encoded EC public key and keeps the first 5 bytes; the first call creates the
     * identity key, and later calls return the same bytes while that key stays in the keystore.
     */
    @Synchronized
    fun deviceChallenge(): ByteArray = MessageDigest.getInstance("SHA-256")
        .digest(identityKey().public.encoded)
        .copyOfRange(0, 5)

    @Synchronized
    fun isSpent(codeId: String): Boolean = codeId in readSpent()

    @Synchronized
    fun markSpent(codeId: String) {
        val spent = readSpent()
        if (codeId in spent) {
            return
        }
        // A duplicate id returns above without rewriting; otherwise the newest MAX_SPENT_ENTRIES
        // ids are kept, e.g. 200 stored plus one new gives 201, and takeLast drops the oldest.
        val bounded = (spent + codeId).takeLast(MAX_SPENT_ENTRIES)
        val plaintext = gson.toJson(bounded).toByteArray(Charsets.UTF_8)
        writeEncrypted(spentFile, plaintext, SPENT_ASSOCIATED_DATA)
    }

    @Synchronized
    fun isPasswordResetAuthorized(): Boolean {
        if (!resetAuthorizedFile.baseFile.exists()) {
            return false
        }
        // A missing key, a truncated or altered record, a failed GCM tag check or a different
        // plaintext all yield false.
        return runCatching {
            val actual = readEncrypted(resetAuthorizedFile, RESET_AUTHORIZED_ASSOCIATED_DATA)
            actual.contentEquals(RESET_AUTHORIZED_MARKER)
        }.getOrDefault(false)
    }

    @Synchronized
    fun authorizePasswordReset() {
        // Skips re-encrypting when a valid marker is already stored.
        if (isPasswordResetAuthorized()) {
            return
        }
        writeEncrypted(
            resetAuthorizedFile,
            RESET_AUTHORIZED_MARKER,
            RESET_AUTHORIZED_ASSOCIATED_DATA
        )
    }

    @Synchronized
    fun clearPasswordResetAuthorization() {
        resetAuthorizedFile.delete()
    }

    /**
     * Only a JSON parse failure or a null result falls back to an empty list; decryption failures
     * from readEncrypted propagate to isSpent and markSpent.
     */
    private fun readSpent(): List<String> {
        if (!spentFile.baseFile.exists()) {
            return emptyList()
        }
        val plaintext = readEncrypted(spentFile, SPENT_ASSOCIATED_DATA)
        val json = plaintext.toString(Charsets.UTF_8)
        val type = object : TypeToken<List<String>>() {}.type
        return runCatching { gson.fromJson<List<String>>(json, type) }
            .getOrDefault(emptyList())
            ?: emptyList()
    }

    /**
     * Parses the record layout from the class comment and checks it before any decryption.
     */
    private fun readEncrypted(file: AtomicFile, associatedData: ByteArray): ByteArray {
        val key = existingEncryptionKey()
            ?: throw IllegalStateException("Master code key is missing")
        val raw = file.openRead().use { it.readBytes() }
        require(raw.size > 18) { "Protected master code state is truncated" }
        val buffer = ByteBuffer.wrap(raw)
        require(buffer.get() == FORMAT_VERSION) { "Unsupported protected master code state format" }
        // The length byte is read unsigned; it must be 12 to 32, with at least one byte left after
        // the IV for ciphertext.
        val ivLength = buffer.get().toInt() and 0xFF
        require(ivLength in 12..32 && buffer.remaining() > ivLength) {
            "Invalid protected master code state IV"
        }
        val iv = ByteArray(ivLength).also(buffer::get)
        val ciphertext = ByteArray(buffer.remaining()).also(buffer::get)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The tag length is given in bits, 16 bytes making 128.
        cipher.init(
            Cipher.DECRYPT_MODE,
            key,
            GCMParameterSpec(MIN_GCM_TAG_BYTES * 8, iv)
        )
        // The label must equal the one used when writing, so a record from one state file fails
        // authentication if read as the other.
        cipher.updateAAD(associatedData)
        return cipher.doFinal(ciphertext)
    }

    private fun writeEncrypted(
        file: AtomicFile,
        plaintext: ByteArray,
        associatedData: ByteArray
    ) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // No IV is passed: the key demands randomized encryption, so the cipher generates a fresh
        // IV that cipher.iv returns after init.
        cipher.init(Cipher.ENCRYPT_MODE, getOrCreateEncryptionKey())
        cipher.updateAAD(associatedData)
        val ciphertext = cipher.doFinal(plaintext)
        // The IV length is written as a single byte, matching the unsigned read in readEncrypted.
        val record = ByteArrayOutputStream(2 + cipher.iv.size + ciphertext.size).apply {
            write(FORMAT_VERSION.toInt())
            write(cipher.iv.size)
            write(cipher.iv)
            write(ciphertext)
        }.toByteArray()

        // Data is synced to disk before finishWrite commits it; on any exception failWrite
        // discards the partial write, the previous file stays in place, and the error is rethrown.
        val output = file.startWrite()
        try {
            output.write(record)
            output.fd.sync()
            file.finishWrite(output)
        } catch (e: Exception) {
            file.failWrite(output)
            throw e
        }
    }

    /**
     * Returns the stored pair when both the private key and its certificate exist; otherwise
     * generates a P-256 signing key under the same alias.
     */
    private fun identityKey(): KeyPair {
        val keyStore = keyStore()
        val privateKey = keyStore.getKey(IDENTITY_KEY_ALIAS, null) as? PrivateKey
        val publicKey = keyStore.getCertificate(IDENTITY_KEY_ALIAS)?.publicKey
        if (privateKey != null && publicKey != null) {
            return KeyPair(publicKey, privateKey)
        }
        val generator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_EC,
            "AndroidKeyStore"
        )
        generator.initialize(
            KeyGenParameterSpec.Builder(
                IDENTITY_KEY_ALIAS,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
            )
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(false)
                .build()
        )
        return generator.generateKeyPair()
    }

    /**
     * An AndroidKeyStore instance must be loaded with null before keys can be read from it.
     */
    private fun keyStore() = KeyStore.getInstance(KEYSTORE_PROVIDER).apply { load(null) }

    private fun existingEncryptionKey(): SecretKey? =
        keyStore().getKey(ENCRYPTION_KEY_ALIAS, null) as? SecretKey

    /**
     * Used only on the write path, so the key is created by the first write.
     */
    private fun getOrCreateEncryptionKey(): SecretKey {
        existingEncryptionKey()?.let { return it }
        val generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore"
        )
        generator.init(
            KeyGenParameterSpec.Builder(
                ENCRYPTION_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build()
        )
        return generator.generateKey()
    }

    private companion object {
        const val SPENT_FILE_NAME = "master_code_spent_v1.bin"
        const val RESET_AUTHORIZED_FILE_NAME = "master_code_reset_authorized_v1.bin"
        const val IDENTITY_KEY_ALIAS = "miratra_master_code_identity_v1"
        const val ENCRYPTION_KEY_ALIAS = "miratra_master_code_state_v1"
        const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val FORMAT_VERSION: Byte = 1
        const val MIN_GCM_TAG_BYTES = 16
        const val MAX_SPENT_ENTRIES = 200
        val SPENT_ASSOCIATED_DATA = "miratra-master-code/spent/v1"
            .toByteArray(Charsets.UTF_8)
        val RESET_AUTHORIZED_ASSOCIATED_DATA =
            "miratra-master-code/reset-authorized/v1".toByteArray(Charsets.UTF_8)
        val RESET_AUTHORIZED_MARKER = "reset-authorized".toByteArray(Charsets.UTF_8)
    }
}
