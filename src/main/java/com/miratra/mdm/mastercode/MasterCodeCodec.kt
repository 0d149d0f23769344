package com.miratra.mdm.mastercode

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.miratra.mdm.R
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import org.bouncycastle.crypto.params.ECPublicKeyParameters
import org.bouncycastle.crypto.signers.ECDSASigner
import org.bouncycastle.crypto.util.PublicKeyFactory

/**
 * Verifies offline master codes.
 *
 * On-wire format of a code (64 Base32 characters, grouped 8 at a time for display):
 *   - bytes  0..19  : ECDSA signature  r   (20-byte big-endian unsigned integer)
 *   - bytes 20..39  : ECDSA signature  s   (20-byte big-endian unsigned integer)
 *
 * Curve: secp160r1.
 *
 * Signature preimage: SHA-256 over the exact bytes
 *   <domain prefix> || <action> || "/v1\n" || challenge || week
 * where the domain prefix is "switch-master-code/" or the legacy "mafteach-master-code/",
 * `challenge` is the raw device challenge (5 bytes), and `week` is the big-endian 16-bit
 * week index (week = floor(epoch millis / 604800000)).
 *
 * A code is accepted if its signature verifies against the public key embedded as a raw
 * resource for any action, any domain prefix and any week from one week ahead of the
 * current one to VALIDITY_WEEKS weeks back.
 *
 * Wrong-device rejection is automatic: the device challenge is part of the signed
 * preimage, so a signature does not verify under a different challenge.
 */
@Singleton
class MasterCodeCodec @Inject constructor(@ApplicationContext private val context: Context, private val gson: Gson) {

    /** Verifies an entered code against this device's challenge. */
    fun parse(rawText: String, deviceChallenge: ByteArray): ParsedMasterCode {
        val payload = decodeBase32(rawText)
        if (payload == null || payload.size != SIGNATURE_BYTES) {
            Log.w(TAG, "Code is not $CODE_LENGTH characters of the expected alphabet")
            return ParsedMasterCode.Rejected(MasterCodeResult.Malformed)
        }

        // The key is read on every parse; a missing, invalid or non-EC key rejects the code
        // instead of throwing.
        val pub = runCatching { loadPublicKey() }.getOrElse {
            Log.e(TAG, "Embedded master code key is unusable", it)
            return ParsedMasterCode.Rejected(MasterCodeResult.Malformed)
        }
        // Signum 1 reads the bytes as unsigned, so a leading byte ≥ 0x80 does not make r negative.
        val r = BigInteger(1, payload.copyOfRange(0, 20))
        val s = BigInteger(1, payload.copyOfRange(20, 40))

        val currentWeek = currentWeekIndex()
        for (action in MasterCodeAction.entries) {
            // Negative values allow for a device clock running behind the issuer's.
            for (weeksAgo in -CLOCK_SKEW_WEEKS..VALIDITY_WEEKS) {
                val validWeek = currentWeek - weeksAgo
                if (validWeek < 0) continue
                for (domain in DOMAIN_PREFIXES) {
                    // A verifier exception counts as a non-match so the remaining combinations are
                    // still tried.
                    val verified = runCatching {
                        val verifier = ECDSASigner()
                        verifier.init(false, pub)
                        verifier.verifySignature(preimage(domain, action, deviceChallenge, validWeek), r, s)
                    }.getOrDefault(false)
                    if (verified) {
                        return ParsedMasterCode.Verified(action, codeIdOf(payload))
                    }
                }
            }
        }
        // Expired, forged and other-device codes all end here, so they are not told apart.
        return ParsedMasterCode.Rejected(MasterCodeResult.WrongDevice)
    }

    private fun preimage(domainPrefix: String, action: MasterCodeAction, challenge: ByteArray, week: Int): ByteArray {
        val domain = "$domainPrefix${action.issuerName}$DOMAIN_SUFFIX".toByteArray(StandardCharsets.UTF_8)
        // Only the low 16 bits of the week are signed; for example, week 0x0B54 contributes bytes
        // 0x0B, 0x54.
        val full = domain + challenge + byteArrayOf((week shr 8 and 0xFF).toByte(), (week and 0xFF).toByte())
        return MessageDigest.getInstance("SHA-256").digest(full)
    }

    private fun loadPublicKey(): ECPublicKeyParameters {
        val trustRoot = context.resources.openRawResource(R.raw.switch_master_code_public_key).bufferedReader().use {
            gson.fromJson(it, TrustRoot::class.java)
        }
        require(trustRoot.schemaVersion == 1 && trustRoot.algorithm == ALGORITHM) {
            "Invalid embedded master code key"
        }
        return PublicKeyFactory.createKey(Base64.decode(trustRoot.publicKeySpkiBase64, Base64.DEFAULT)) as ECPublicKeyParameters
    }

    /** Current week index since the epoch. */
    private fun currentWeekIndex(): Int = (System.currentTimeMillis() / MILLIS_PER_WEEK).toInt()

    /**
     * Short identifier of an accepted code: the first 8 bytes of the SHA-256 of the
     * signature payload, as lowercase hex.
     */
    private fun codeIdOf(signaturePayload: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(signaturePayload).take(8).joinToString("") { "%02x".format(it) }

    /**
     * Because every field has a default, Gson keeps 0 for an absent schemaVersion, which fails the
     * check in loadPublicKey.
     */
    private data class TrustRoot(
        val schemaVersion: Int = 0,
        val algorithm: String = "",
        val keyId: String = "",
        val publicKeySpkiBase64: String = "",
    )

    companion object {
        private const val TAG = "MasterCode"

        /** Algorithm identifier the embedded trust root must declare. */
        const val ALGORITHM = "ECDSA-secp160r1"

        // ---- Format ----
        /** Number of Base32 characters in a code. */
        const val CODE_LENGTH = 64
        /**
         * 64 characters × 5 bits = 320 bits = 40 bytes.
         */
        const val SIGNATURE_BYTES = 40 // r and s, 20 bytes each

        /** Signed domain prefixes, current first, legacy second. */
        private const val DOMAIN_PREFIX = "switch-master-code/"
        private const val LEGACY_DOMAIN_PREFIX = "mafteach-master-code/"
        /**
         * Both prefixes are accepted; the order only decides which is tried first.
         */
        private val DOMAIN_PREFIXES = listOf(DOMAIN_PREFIX, LEGACY_DOMAIN_PREFIX)
        private const val DOMAIN_SUFFIX = "/v1\n"

        private const val MILLIS_PER_WEEK = 7L * 24 * 60 * 60 * 1000 // 604 800 000
        private const val CLOCK_SKEW_WEEKS = 1
        private const val VALIDITY_WEEKS = 4

        // Crockford-style Base32 alphabet (no I, L, O, U)
        private const val BASE32_ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
        /**
         * 5 bytes = 40 bits = exactly 8 Base32 characters.
         */
        const val CHALLENGE_BYTES = 5

        // ---- Encoding helpers ----

        fun format(code: String): String = code.chunked(8).joinToString("-")

        /** Returns a 8-char uppercase Base32 string for a 5-byte challenge. */
        fun encodeChallenge(challenge: ByteArray): String {
            require(challenge.size == CHALLENGE_BYTES) { "Unexpected device fingerprint size" }
            var buffer = 0L
            for (byte in challenge) {
                // Masking with 0xFF stops negative bytes from sign-extending over earlier bytes.
                buffer = (buffer shl 8) or (byte.toLong() and 0xFFL)
            }
            val out = StringBuilder()
            // 35 selects the top 5 of the 40 bits; shifts 35, 30 … 0 give 8 characters.
            var shift = 35
            while (shift >= 0) {
                val idx = ((buffer shr shift) and 0x1F).toInt()
                out.append(BASE32_ALPHABET[idx])
                shift -= 5
            }
            return out.toString()
        }

        /**
         * Decodes a code. I and L are read as 1, O as 0, and other characters outside the
         * alphabet are dropped. Returns null unless exactly 64 characters remain.
         */
        fun decodeBase32(raw: String): ByteArray? {
            // Uppercasing with Locale.ROOT keeps 'i' as plain 'I' under every device locale, so
            // the look-alike mapping below still applies. The look-alike replacements run before
            // the filter so those characters are mapped rather than dropped; 'U' and separators
            // such as '-' are removed.
            val normalised = raw.uppercase(Locale.ROOT)
                .replace('I', '1')
                .replace('L', '1')
                .replace('O', '0')
                .filter { it in BASE32_ALPHABET }
            if (normalised.length != CODE_LENGTH) return null
            val out = ByteArray(SIGNATURE_BYTES)
            var buffer = 0L
            var bits = 0
            var outIdx = 0
            for (c in normalised) {
                val value = BASE32_ALPHABET.indexOf(c).toLong()
                buffer = (buffer shl 5) or value
                bits += 5
                // The buffer keeps growing and loses its high bits off the Long, which is
                // harmless: after each byte at most 7 unread bits remain, and only those are used.
                if (bits >= 8) {
                    bits -= 8
                    out[outIdx++] = ((buffer shr bits) and 0xFF).toByte()
                }
            }
            // 64 characters × 5 bits = 320 bits = 40 bytes exactly, so this holds whenever the
            // length check passed.
            return if (outIdx == SIGNATURE_BYTES) out else null
        }
    }
}
