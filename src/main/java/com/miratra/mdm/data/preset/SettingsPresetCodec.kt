/*
 * Turns raw preset bytes into a validated SettingsPresetPayload, and turns a payload back into
 * JSON. parsePreset caps the size and parses the text as a JSON object, then picks a path. A
 * document with a non-blank top-level signature goes to parseSignedEnvelope, which checks the
 * envelope against a key bundled as a raw resource and verifies the Base64 payload before decoding
 * it. Any other document is read directly by parseExport. Both paths end in validate, which checks
 * counts, string lengths and package-name syntax, and each rejection is an
 * IllegalArgumentException carrying a localized message.
 */
package com.miratra.mdm.data.preset

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.miratra.mdm.R
import com.miratra.mdm.data.model.PresetFirewall
import com.miratra.mdm.data.model.PresetPreferences
import com.miratra.mdm.data.model.SettingsPresetEnvelope
import com.miratra.mdm.data.model.SettingsPresetPayload
import com.miratra.mdm.security.SignedPayloadVerifier
import dagger.hilt.android.qualifiers.ApplicationContext
import java.nio.charset.StandardCharsets
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class SettingsPresetCodec @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
) {
    /**
     * Returns the payload together with the path that accepted it. IllegalArgumentExceptions keep
     * their specific message, while any other exception thrown while decoding or validating is
     * wrapped under the generic not-document message.
     */
    fun parsePreset(bytes: ByteArray): Parsed {
        if (bytes.isEmpty()) throw IllegalArgumentException(string(R.string.settings_preset_error_empty))
        // The limit is 16 * 1024 * 1024 = 16,777,216 bytes, checked before any decoding.
        if (bytes.size > MAX_PRESET_BYTES) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_too_large))
        }
        val text = String(bytes, StandardCharsets.UTF_8)
        // JSON that is valid but is not an object, such as an array or a bare string, also ends up
        // here, because asJsonObject throws inside runCatching.
        val root = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            ?: throw IllegalArgumentException(string(R.string.settings_preset_error_not_document))
        return runCatching {
            // The signed/unsigned choice rests only on this field. A signature that is null, blank
            // or an object sends the document down the unsigned path.
            if (root.hasText(FIELD_SIGNATURE)) {
                Parsed(parseSignedEnvelope(text), Trust.SIGNED)
            } else {
                Parsed(parseExport(root, text), Trust.UNSIGNED_EXPORT)
            }
        }.getOrElse { error ->
            if (error is IllegalArgumentException) throw error
            throw IllegalArgumentException(string(R.string.settings_preset_error_not_document), error)
        }
    }

    /**
     * The whole text is re-read as an envelope. Format and key checks all happen before the
     * signature is verified, and the payload JSON is parsed only after verification succeeds.
     */
    private fun parseSignedEnvelope(text: String): SettingsPresetPayload {
        val envelope = runCatching { gson.fromJson(text, SettingsPresetEnvelope::class.java) }
            .getOrNull() ?: throw IllegalArgumentException(
                string(R.string.settings_preset_error_not_document),
            )
        // Gson fills this class through its all-default constructor, so fields missing from the
        // resource stay 0 or empty and then fail the version, algorithm and key checks.
        val trustRoot = context.resources.openRawResource(R.raw.miratra_mini_store_public_key)
            .bufferedReader().use { gson.fromJson(it, TrustRoot::class.java) }

        if (envelope.schemaVersion != SCHEMA_VERSION) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_version))
        }
        if (envelope.algorithm != "Ed25519") {
            throw IllegalArgumentException(string(R.string.settings_preset_error_algorithm))
        }
        // The envelope must name the same keyId as the one bundled key, so there is no lookup
        // among several keys.
        if (envelope.keyId != trustRoot.keyId) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_unknown_key))
        }
        if (trustRoot.schemaVersion != SCHEMA_VERSION || trustRoot.algorithm != "Ed25519") {
            throw IllegalArgumentException(string(R.string.settings_preset_error_trust_root))
        }

        val payloadBytes = runCatching {
            // The payload uses URL-safe Base64 without padding or line wraps, while the signature
            // and the key below use default Base64.
            Base64.decode(envelope.payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }.getOrNull() ?: throw IllegalArgumentException(string(R.string.settings_preset_error_payload))
        val signature = runCatching { Base64.decode(envelope.signature, Base64.DEFAULT) }
            .getOrNull() ?: throw IllegalArgumentException(
                string(R.string.settings_preset_error_signature_malformed),
            )
        val publicKey = Base64.decode(trustRoot.publicKeySpkiBase64, Base64.DEFAULT)
        // Signatures made under the current or the legacy domain are both accepted.
        val isValid = SIGNATURE_DOMAINS.any { domain ->
            SignedPayloadVerifier.verify(publicKey, signature, payloadBytes, domain)
        }
        if (!isValid) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_signature_invalid))
        }

        val payload = runCatching {
            gson.fromJson(String(payloadBytes, StandardCharsets.UTF_8), SettingsPresetPayload::class.java)
        }.getOrNull() ?: throw IllegalArgumentException(string(R.string.settings_preset_error_payload))
        // Even a correctly signed payload must pass the same limits as an unsigned export.
        validate(payload)
        return payload
    }

    /**
     * Before full deserialization, it requires at least one known payload key at the top level, so
     * an unrelated object such as {"foo":1} is rejected.
     */
    private fun parseExport(root: JsonObject, text: String): SettingsPresetPayload {
        if (EXPORT_FIELDS.none(root::has)) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_not_document))
        }
        val payload = runCatching { gson.fromJson(text, SettingsPresetPayload::class.java) }
            .getOrNull() ?: throw IllegalArgumentException(
                string(R.string.settings_preset_error_not_document),
            )
        validate(payload)
        return payload
    }

    /**
     * Plain gson.toJson output with no envelope. When fed back to parsePreset, it is classed as
     * signed only if the result has a non-blank top-level "signature".
     */
    fun encodeExport(payload: SettingsPresetPayload): String = gson.toJson(payload)

    /**
     * JsonNull, arrays and objects count as absent. A number is read through asString, so 5 would
     * count as text.
     */
    private fun JsonObject.hasText(field: String): Boolean {
        val value = get(field) ?: return false
        return value.isJsonPrimitive && value.asString.isNotBlank()
    }

    private fun validate(payload: SettingsPresetPayload) {
        if (payload.schemaVersion != SCHEMA_VERSION) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_version))
        }
        // Lengths here and below are String.length, which counts UTF-16 units rather than bytes.
        if (payload.presetName.length > 120) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_name_length))
        }
        if (payload.features.size > MAX_ENTRIES || payload.blockedAppPackages.size > MAX_LARGE_ENTRIES ||
            payload.suspendedAppPackages.size > MAX_LARGE_ENTRIES || payload.customFrpIds.size > MAX_ENTRIES
        ) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_too_many))
        }
        // Both lists are checked against the regex and against this app's own package name. Kiosk
        // and route packages below get only the regex check.
        val packages = payload.blockedAppPackages + payload.suspendedAppPackages
        packages.forEach { packageName ->
            if (!PACKAGE_REGEX.matches(packageName)) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_package))
            }
            if (packageName == context.packageName) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_self))
            }
        }
        payload.kiosk.appPackages?.forEach { packageName ->
            if (!PACKAGE_REGEX.matches(packageName)) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_package))
            }
        }
        if (payload.kiosk.title?.length?.let { it > 120 } == true) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_kiosk_title))
        }
        // Each id must hold 1 to 320 characters, so an empty id is rejected.
        payload.customFrpIds.forEach { id ->
            if (id.length !in 1..320) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_frp))
            }
        }
        payload.preferences?.let(::validatePreferences)
        payload.firewall?.let(::validateFirewall)
        payload.watermark?.let { watermark ->
            val fields = listOf(watermark.text, watermark.style, watermark.strength, watermark.position, watermark.size)
            // Any watermark field over 256 characters fails, and so does a text over 40
            // characters.
            if (fields.any { value -> (value ?: "").length > 256 || (watermark.text ?: "").length > 40 }) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_not_document))
            }
        }
        payload.routes?.let { routes ->
            listOfNotNull(routes.embeddedRouteId, routes.networkOnlyRouteId).forEach { id ->
                if (id.length !in 1..256) {
                    throw IllegalArgumentException(string(R.string.settings_preset_error_not_document))
                }
            }
            listOf(routes.embeddedRouteAdded, routes.siteSelectedPackages).forEach { packages ->
                if (packages.size > MAX_LARGE_ENTRIES) {
                    throw IllegalArgumentException(string(R.string.settings_preset_error_too_many))
                }
                packages.forEach { packageName ->
                    if (!PACKAGE_REGEX.matches(packageName)) {
                        throw IllegalArgumentException(string(R.string.settings_preset_error_package))
                    }
                }
            }
        }
    }

    private fun validatePreferences(preferences: PresetPreferences) {
        if (preferences.size > MAX_SETTINGS) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_too_many))
        }
        val maps = listOf(
            preferences.booleans, preferences.ints, preferences.longs,
            preferences.floats, preferences.strings, preferences.stringSets,
        )
        maps.forEach { map ->
            map.forEach { (key, value) ->
                if (value == null || key.length !in 1..MAX_KEY_LENGTH) {
                    throw IllegalArgumentException(string(R.string.settings_preset_error_not_document))
                }
            }
        }
        // This is a running total over every string value and every string-set member. For
        // example, nine values of 262,144 characters each pass the per-value limit, but they sum
        // to 2,359,296, which exceeds 2,097,152.
        var aggregateLength = 0L
        preferences.strings.values.forEach { value ->
            if (value.length > MAX_SETTING_LENGTH) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_too_large))
            }
            aggregateLength += value.length
        }
        preferences.stringSets.values.forEach { values ->
            if (values.size > MAX_LARGE_ENTRIES) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_too_many))
            }
            values.forEach { value ->
                if (value.length > MAX_SETTING_LENGTH) {
                    throw IllegalArgumentException(string(R.string.settings_preset_error_too_large))
                }
                aggregateLength += value.length
            }
        }
        if (aggregateLength > MAX_SETTINGS_TOTAL_LENGTH) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_too_large))
        }
    }

    private fun validateFirewall(firewall: PresetFirewall) {
        // Policies are capped at 20,000 and rules at 100,000.
        if (firewall.policies.size > MAX_LARGE_ENTRIES || firewall.rules.size > MAX_FIREWALL_RULES) {
            throw IllegalArgumentException(string(R.string.settings_preset_error_too_many))
        }
        firewall.policies.forEach { policy ->
            if (!PACKAGE_REGEX.matches(policy.packageName)) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_package))
            }
            if (policy.policyMode.length > 256) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_not_document))
            }
        }
        firewall.rules.forEach { rule ->
            if (!PACKAGE_REGEX.matches(rule.packageName)) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_package))
            }
            // Rule value gets a 4,096-character limit, and every other rule text field gets 256.
            if (rule.ruleType.length > 256 || rule.action.length > 256 || rule.protocol.length > 256 ||
                rule.source.length > 256 || rule.value.length > MAX_RULE_VALUE_LENGTH
            ) {
                throw IllegalArgumentException(string(R.string.settings_preset_error_not_document))
            }
        }
    }

    private fun string(resId: Int): String = context.getString(resId)

    /**
     * This mirrors the bundled key resource, and the defaults make missing fields fail the checks
     * rather than stay null.
     */
    private data class TrustRoot(
        val schemaVersion: Int = 0,
        val algorithm: String = "",
        val keyId: String = "",
        val publicKeySpkiBase64: String = "",
    )

    /**
     * Returned by parsePreset so callers can tell a verified preset from an unsigned export.
     */
    data class Parsed(
        val payload: SettingsPresetPayload,
        val trust: Trust,
    )

    enum class Trust {
        SIGNED,
        UNSIGNED_EXPORT,
    }

    companion object {
        const val SCHEMA_VERSION = 1
        /**
         * Both domain strings are passed to SignedPayloadVerifier unchanged, trailing newline
         * included.
         */
        const val SIGNATURE_DOMAIN = "switch-settings-preset/v1\n"
        const val LEGACY_SIGNATURE_DOMAIN = "mafteach-settings-preset/v1\n"

        private const val MAX_PRESET_BYTES = 16 * 1024 * 1024
        private const val MAX_ENTRIES = 500
        /**
         * This limit is shared by block and suspend lists, route package lists, firewall policies
         * and the size of each string set.
         */
        private const val MAX_LARGE_ENTRIES = 20_000
        private const val MAX_FIREWALL_RULES = 100_000
        private const val MAX_SETTINGS = 5_000
        private const val MAX_SETTING_LENGTH = 256 * 1024
        private const val MAX_SETTINGS_TOTAL_LENGTH = 2L * 1024 * 1024
        private const val MAX_KEY_LENGTH = 256
        private const val MAX_RULE_VALUE_LENGTH = 4_096
        private const val FIELD_SIGNATURE = "signature"
        private val SIGNATURE_DOMAINS = listOf(SIGNATURE_DOMAIN, LEGACY_SIGNATURE_DOMAIN)
        private val EXPORT_FIELDS = listOf(
            "features",
            "behavior",
            "kiosk",
            "blockedAppPackages",
            "suspendedAppPackages",
            "preferences",
            "firewall",
            "routes",
            "watermark",
        )
        /**
         * A name needs at least two dot-separated segments, and the first must start with a
         * letter. So "com.example" and "a.1" match, while "app" and "1a.b" do not.
         */
        private val PACKAGE_REGEX = Regex("^[a-zA-Z][a-zA-Z0-9_]*(?:\\.[a-zA-Z0-9_]+)+$")
    }
}
