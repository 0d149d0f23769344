/*
 * Keeps the app's removal state on the device: a validated RemovalPolicy, two marker files (a
 * pending legacy selection and a pending uninstall), and an EC key pair in the Keystore that signs
 * payloads. All three files go through writeEncrypted and readEncrypted, which share one AES-GCM
 * Keystore key. Each file uses its own associated data, so it decrypts only under its own label.
 * validate checks the policy before saving and again after loading. The file methods are
 * synchronized on the singleton, so reads and writes of one file do not interleave within the
 * process.
 */
package com.miratra.mdm.removal

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.io.resolve
import kotlin.text.Regex

@Singleton
class RemovalStateStore @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) {

    /**
     * AtomicFile writes to a staged copy and then swaps it in, so a crash mid-write leaves the
     * previous contents. noBackupFilesDir keeps these files out of Auto Backup, and their
     * decrypting key never leaves this device.
     */
    private val stateFile = AtomicFile(context.noBackupFilesDir.resolve(FILE_NAME))
    private val legacySelectionFile =
        AtomicFile(context.noBackupFilesDir.resolve(LEGACY_SELECTION_FILE_NAME))
    private val pendingUninstallFile =
        AtomicFile(context.noBackupFilesDir.resolve(PENDING_UNINSTALL_FILE_NAME))

    @Synchronized
    fun load(): RemovalPolicy? {
        // No file means nothing was saved yet; a file that is present but unreadable, altered or
        // invalid throws instead of returning null.
        if (!stateFile.baseFile.exists()) return null
        val policy = gson.fromJson(
            readEncrypted(stateFile, POLICY_ASSOCIATED_DATA).toString(Charsets.UTF_8),
            RemovalPolicy::class.java,
        )
        validate(policy)
        return policy
    }

    @Synchronized
    fun save(policy: RemovalPolicy) {
        // Validating before writing means a policy that load would reject is never stored.
        validate(policy)
        writeEncrypted(
            stateFile,
            gson.toJson(policy).toByteArray(Charsets.UTF_8),
            POLICY_ASSOCIATED_DATA,
        )
    }

    @Synchronized
    fun hasLegacySelectionPending(): Boolean {
        if (!legacySelectionFile.baseFile.exists()) return false
        // A file that decrypts to any other bytes counts as not pending; a decryption failure
        // propagates as an exception.
        return readEncrypted(legacySelectionFile, LEGACY_SELECTION_ASSOCIATED_DATA)
            .contentEquals(LEGACY_SELECTION_MARKER)
    }

    @Synchronized
    fun markLegacySelectionPending() {
        // An existing file is kept only if it decrypts to the marker; otherwise check throws
        // IllegalStateException (or the read error propagates) rather than overwriting it.
        if (legacySelectionFile.baseFile.exists()) {
            check(hasLegacySelectionPending()) { "Invalid legacy removal selection marker" }
            return
        }
        writeEncrypted(
            legacySelectionFile,
            LEGACY_SELECTION_MARKER,
            LEGACY_SELECTION_ASSOCIATED_DATA,
        )
    }

    @Synchronized
    fun clearLegacySelectionPending() {
        legacySelectionFile.delete()
    }

    @Synchronized
    fun hasPendingUninstall(): Boolean {
        if (!pendingUninstallFile.baseFile.exists()) return false
        // Unlike hasLegacySelectionPending, any read or decryption failure here reads as false, so
        // markPendingUninstall will overwrite a damaged file.
        return runCatching {
            readEncrypted(pendingUninstallFile, PENDING_UNINSTALL_ASSOCIATED_DATA)
                .contentEquals(PENDING_UNINSTALL_MARKER)
        }.getOrDefault(false)
    }

    @Synchronized
    fun markPendingUninstall() {
        if (hasPendingUninstall()) return
        writeEncrypted(
            pendingUninstallFile,
            PENDING_UNINSTALL_MARKER,
            PENDING_UNINSTALL_ASSOCIATED_DATA,
        )
    }

    @Synchronized
    fun clearPendingUninstall() {
        pendingUninstallFile.delete()
    }

    /**
     * Only checks the alias and creates nothing; publicKey and sign generate the pair on first
     * use, after which this returns true.
     */
    fun hasInstallationIdentity(): Boolean {
        return keyStore().containsAlias(SIGNING_KEY_ALIAS)
    }

    /** A string setting of secure_guard_prefs (the removal server's address), or null when unset. */
    fun setting(key: String): String? =
        context.getSharedPreferences("secure_guard_prefs", Context.MODE_PRIVATE).getString(key, null)

    fun publicKey(): PublicKey = getOrCreateSigningKey().public

    fun sign(payload: ByteArray): ByteArray {
        val signature = Signature.getInstance(SIGNATURE_ALGORITHM)
        signature.initSign(getOrCreateSigningKey().private)
        signature.update(payload)
        return signature.sign()
    }

    private fun readEncrypted(file: AtomicFile, associatedData: ByteArray): ByteArray {
        // A missing key is an error rather than a cue to create one, since a newly generated key
        // could never decrypt data written under the old one.
        val key = existingEncryptionKey()
            ?: error("Removal policy key is missing")
        val raw = file.openRead().use { it.readBytes() }
        // Only files longer than the two header bytes plus a 16-byte tag pass, so anything of 18
        // bytes or fewer is rejected before parsing.
        require(raw.size > 2 + MIN_GCM_TAG_BYTES) { "Protected removal state is truncated" }
        val buffer = ByteBuffer.wrap(raw)
        require(buffer.get() == FORMAT_VERSION) { "Unsupported protected removal state format" }
        // Masking reads the length byte as unsigned, so a stored 0xC0 becomes 192 rather than -64,
        // and the range check then rejects it.
        val ivLength = buffer.get().toInt() and 0xFF
        // remaining() > ivLength also leaves at least one byte after the IV; a 12-byte IV with the
        // 17-byte uninstall marker gives a file of 2 + 12 + 17 + 16 = 47 bytes.
        require(ivLength in 12..32 && buffer.remaining() > ivLength) { "Invalid protected removal state IV" }
        val iv = ByteArray(ivLength).also(buffer::get)
        val ciphertext = ByteArray(buffer.remaining()).also(buffer::get)
        return Cipher.getInstance(TRANSFORMATION).run {
            // The tag is fixed at 128 bits, the 16 bytes counted by MIN_GCM_TAG_BYTES; doFinal
            // throws AEADBadTagException if the key, IV, associated data or any stored byte
            // differs.
            init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
            updateAAD(associatedData)
            doFinal(ciphertext)
        }
    }

    private fun writeEncrypted(
        file: AtomicFile,
        plaintext: ByteArray,
        associatedData: ByteArray,
    ) {
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            // No IV is passed because the key requires randomized encryption: the Keystore picks a
            // fresh IV for every write, and cipher.iv reads it back for the header.
            init(Cipher.ENCRYPT_MODE, getOrCreateEncryptionKey())
            updateAAD(associatedData)
        }
        val ciphertext = cipher.doFinal(plaintext)
        // Layout: format version, IV length, IV, ciphertext with GCM tag.
        val protected = ByteArrayOutputStream(2 + cipher.iv.size + ciphertext.size).apply {
            write(FORMAT_VERSION.toInt())
            write(cipher.iv.size)
            write(cipher.iv)
            write(ciphertext)
        }.toByteArray()
        val staged = file.startWrite()
        try {
            staged.write(protected)
            // sync forces the bytes to storage before finishWrite commits the staged copy.
            staged.fd.sync()
            file.finishWrite(staged)
        } catch (error: Exception) {
            // failWrite discards the staged copy, leaving the previous file intact, and the
            // exception is rethrown to the caller.
            file.failWrite(staged)
            throw error
        }
    }

    private fun getOrCreateSigningKey(): KeyPair {
        val store = keyStore()
        // Both the private key and its certificate must be present. If either is missing, a new
        // pair is generated under the same alias, which replaces the old identity and its public
        // key.
        val privateKey = store.getKey(SIGNING_KEY_ALIAS, null) as? PrivateKey
        val publicKey = store.getCertificate(SIGNING_KEY_ALIAS)?.publicKey
        if (privateKey != null && publicKey != null) return KeyPair(publicKey, privateKey)

        val generator = KeyPairGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_EC,
            KEYSTORE_PROVIDER,
        )
        // A P-256 key for SHA-256 ECDSA that needs no user authentication, so signing can run
        // without user interaction.
        generator.initialize(
            KeyGenParameterSpec.Builder(
                SIGNING_KEY_ALIAS,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY,
            )
                .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setUserAuthenticationRequired(false)
                .build(),
        )
        return generator.generateKeyPair()
    }

    private fun validate(policy: RemovalPolicy) {
        // Every rule throws IllegalArgumentException when broken; the stored amount must equal the
        // amount fixed by the chosen option.
        require(policy.schemaVersion == 1) { "Unsupported removal policy" }
        require(policy.amountAgorot == policy.option.amountAgorot) { "Removal amount does not match policy" }
        require(policy.currency == "ILS") { "Unsupported removal currency" }
        if (policy.option == RemovalPolicyOption.FREE) {
            require(policy.installationId == null) { "Free policy cannot have a server installation ID" }
        } else {
            // A paid policy needs an ID of "ABI_" followed by exactly 43 letters, digits,
            // underscores or hyphens, 47 characters in all; a null ID fails.
            require(policy.installationId.orEmpty().matches(INSTALLATION_ID)) {
                "Invalid installation ID"
            }
        }
    }

    /**
     * AndroidKeyStore must be loaded with a null parameter before use, and each call loads a new
     * instance.
     */
    private fun keyStore(): KeyStore = KeyStore.getInstance(KEYSTORE_PROVIDER).apply {
        load(null)
    }

    private fun existingEncryptionKey(): SecretKey? =
        keyStore().getKey(ENCRYPTION_KEY_ALIAS, null) as? SecretKey

    private fun getOrCreateEncryptionKey(): SecretKey {
        existingEncryptionKey()?.let { return it }
        val generator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            KEYSTORE_PROVIDER,
        )
        generator.init(
            KeyGenParameterSpec.Builder(
                ENCRYPTION_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build(),
        )
        return generator.generateKey()
    }

    /**
     * Changing any file name, alias or associated-data label makes state written under the old
     * value unreachable or impossible to decrypt.
     */
    private companion object {
        const val FILE_NAME = "removal_policy_v1.bin"
        const val LEGACY_SELECTION_FILE_NAME = "removal_policy_legacy_selection_v1.bin"
        const val PENDING_UNINSTALL_FILE_NAME = "removal_pending_uninstall_v1.bin"
        const val ENCRYPTION_KEY_ALIAS = "miratra_removal_policy_v1"
        const val SIGNING_KEY_ALIAS = "miratra_removal_identity_v1"
        const val KEYSTORE_PROVIDER = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val SIGNATURE_ALGORITHM = "SHA256withECDSA"
        const val FORMAT_VERSION: Byte = 1
        const val MIN_GCM_TAG_BYTES = 16
        val POLICY_ASSOCIATED_DATA = "miratra-removal-policy/v1".toByteArray()
        val LEGACY_SELECTION_ASSOCIATED_DATA =
            "miratra-removal-policy/legacy-selection/v1".toByteArray()
        val LEGACY_SELECTION_MARKER = "selection-required".toByteArray()
        val PENDING_UNINSTALL_ASSOCIATED_DATA =
            "miratra-removal-policy/pending-uninstall/v1".toByteArray()
        val PENDING_UNINSTALL_MARKER = "uninstall-pending".toByteArray()
        val INSTALLATION_ID = Regex("^ABI_[A-Za-z0-9_-]{43}$")
    }
}
