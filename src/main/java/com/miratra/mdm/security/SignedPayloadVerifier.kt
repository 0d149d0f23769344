package com.miratra.mdm.security

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer

/**
 * Verifies an Ed25519 signature over a domain-tagged payload.
 *
 * The public key is given as an X.509 SubjectPublicKeyInfo encoding; the raw
 * 32-byte key is taken from behind the fixed Ed25519 prefix and verified via
 * BouncyCastle.
 */
internal object SignedPayloadVerifier {
    private const val ED25519_PUBLIC_KEY_BYTES = 32
    private const val ED25519_SIGNATURE_BYTES = 64

    /** SubjectPublicKeyInfo prefix for Ed25519 (X.509): 12 DER bytes, then the 32-byte key. */
    private val ED25519_SPKI_PREFIX =
        byteArrayOf(
            0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65,
            0x70, 0x03, 0x21, 0x00,
        )

    /**
     * Returns true iff [signature] is a valid Ed25519 signature over the UTF-8
     * bytes of [domain] followed by [payload] under [publicKeySpki].
     *
     * @throws IllegalArgumentException if the key or signature is malformed.
     */
    fun verify(
        publicKeySpki: ByteArray,
        signature: ByteArray,
        payload: ByteArray,
        domain: String,
    ): Boolean {
        // Total must be 44 bytes (12-byte prefix plus 32-byte key). Checking length first means a
        // short array throws IllegalArgumentException instead of failing inside copyOfRange.
        require(publicKeySpki.size == ED25519_SPKI_PREFIX.size + ED25519_PUBLIC_KEY_BYTES) {
            "Invalid Ed25519 public key length"
        }
        require(publicKeySpki.copyOfRange(0, ED25519_SPKI_PREFIX.size).contentEquals(ED25519_SPKI_PREFIX)) {
            "Invalid Ed25519 public key encoding"
        }
        // A wrong-length signature throws rather than returning false.
        require(signature.size == ED25519_SIGNATURE_BYTES) { "Invalid Ed25519 signature length" }
        val rawPublicKey = publicKeySpki.copyOfRange(ED25519_SPKI_PREFIX.size, publicKeySpki.size)
        val verifier = Ed25519Signer().apply {
            init(false, Ed25519PublicKeyParameters(rawPublicKey, 0))
            // The domain bytes go in first, with no separator or length, so the signed message is
            // domain bytes then payload bytes; the signer must use the same order.
            val domainBytes = domain.toByteArray(Charsets.UTF_8)
            update(domainBytes, 0, domainBytes.size)
            update(payload, 0, payload.size)
        }
        return verifier.verifySignature(signature)
    }
}
