package com.miratra.mdm.ministore.data

import android.content.Context
import android.util.Base64
import com.google.gson.Gson
import com.miratra.mdm.R
import com.miratra.mdm.security.SignedPayloadVerifier
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The store's signed catalog: an envelope `{schemaVersion, algorithm, keyId, payload, signature}`
 * at the address [MiniStorePreferences.catalogUrl], whose payload (URL-safe base64) is signed with
 * Ed25519 under [SIGNATURE_DOMAIN] by the key of the trust root `R.raw.miratra_mini_store_public_key`.
 * The payload lists packages with their version and files:
 * `{schemaVersion, revision, packages: [{packageName, displayName, versionCode, versionName,
 * artifacts: [{role, name, url, size, sha256}]}]}`; a file's url may be relative to the catalog's.
 */
@Singleton
class MiniStoreCatalogClient @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson,
    private val preferences: MiniStorePreferences,
) {
    /** The state of the check and the catalog's version of each package it lists. */
    data class Offers(val state: CatalogSourceState, val candidates: Map<String, UpdateCandidate>)

    /**
     * Reads and verifies the catalog. Without an address there is no catalog: nothing is offered
     * and nothing failed. A catalog that can't be read or isn't verified offers nothing, [FAILED].
     */
    suspend fun offers(): Offers = withContext(Dispatchers.IO) {
        val url = preferences.catalogUrl()
            ?: return@withContext Offers(CatalogSourceState.CHECKED, emptyMap())
        try {
            Offers(CatalogSourceState.CHECKED, read(url))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "catalog refused: ${e.message}")
            Offers(CatalogSourceState.FAILED, emptyMap())
        }
    }

    private fun read(url: String): Map<String, UpdateCandidate> {
        val text = try {
            download(url)
        } catch (e: IOException) {
            throw IOException(context.getString(R.string.mini_store_update_file_unreadable), e)
        }
        val envelope = runCatching { gson.fromJson(text, Envelope::class.java) }.getOrNull()
            ?: invalid("not an envelope")
        // The key file is reread on every check; fields missing from it keep the defaults below.
        val trustRoot = context.resources.openRawResource(R.raw.miratra_mini_store_public_key)
            .bufferedReader().use { gson.fromJson(it, TrustRoot::class.java) }
        if (envelope.schemaVersion != SCHEMA_VERSION || envelope.algorithm != ALGORITHM) invalid("envelope version")
        if (envelope.keyId != trustRoot.keyId) invalid("unknown key ${envelope.keyId}")
        if (trustRoot.schemaVersion != SCHEMA_VERSION || trustRoot.algorithm != ALGORITHM) invalid("trust root")

        val payloadBytes = runCatching {
            Base64.decode(envelope.payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }.getOrNull() ?: invalid("payload encoding")
        val signature = runCatching { Base64.decode(envelope.signature, Base64.DEFAULT) }.getOrNull()
            ?: invalid("signature encoding")
        val publicKey = Base64.decode(trustRoot.publicKeySpkiBase64, Base64.DEFAULT)
        val verified = runCatching {
            SignedPayloadVerifier.verify(publicKey, signature, payloadBytes, SIGNATURE_DOMAIN)
        }.getOrDefault(false)
        if (!verified) invalid("signature")

        // Only the verified bytes are interpreted.
        val payload = runCatching {
            gson.fromJson(String(payloadBytes, StandardCharsets.UTF_8), Payload::class.java)
        }.getOrNull() ?: invalid("payload")
        if (payload.schemaVersion != SCHEMA_VERSION) invalid("payload version")
        // An older catalog than one already accepted would bring back versions it replaced.
        val highest = preferences.highestCatalogRevision()
        if (payload.revision < highest) invalid("revision ${payload.revision} is older than $highest")
        val candidates = payload.packages.associate { entry ->
            entry.packageName to UpdateCandidate(
                packageName = entry.packageName,
                displayName = entry.displayName.ifBlank { entry.packageName },
                versionCode = entry.versionCode,
                versionName = entry.versionName,
                source = UpdateCandidate.SOURCE_CATALOG,
                artifacts = entry.artifacts.map { artifact ->
                    UpdateArtifact(
                        role = runCatching { UpdateArtifactRole.valueOf(artifact.role) }.getOrNull()
                            ?: invalid("file role ${artifact.role}"),
                        name = artifact.name,
                        // A relative address is taken relative to the catalog's.
                        url = URL(URL(url), artifact.url).toString(),
                        size = artifact.size,
                        sha256 = artifact.sha256,
                    )
                },
            )
        }
        if (payload.revision > highest) preferences.setHighestCatalogRevision(payload.revision)
        return candidates
    }

    private fun download(url: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
        connection.readTimeout = READ_TIMEOUT_MILLIS
        try {
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) throw IOException("HTTP $code from $url")
            val body = ByteArrayOutputStream()
            connection.inputStream.use { input ->
                val buffer = ByteArray(8 * 1024)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    body.write(buffer, 0, read)
                    if (body.size() > MAX_CATALOG_BYTES) throw IOException("catalog larger than $MAX_CATALOG_BYTES bytes")
                }
            }
            return String(body.toByteArray(), StandardCharsets.UTF_8)
        } finally {
            connection.disconnect()
        }
    }

    private fun invalid(reason: String): Nothing =
        throw IllegalArgumentException("${context.getString(R.string.mini_store_update_file_invalid)} ($reason)")

    private data class Envelope(
        val schemaVersion: Int = 0,
        val algorithm: String = "",
        val keyId: String = "",
        val payload: String = "",
        val signature: String = "",
    )

    private data class TrustRoot(
        val schemaVersion: Int = 0,
        val algorithm: String = "",
        val keyId: String = "",
        val publicKeySpkiBase64: String = "",
    )

    private data class Payload(
        val schemaVersion: Int = 0,
        val revision: Long = 0,
        val packages: List<Entry> = emptyList(),
    )

    private data class Entry(
        val packageName: String = "",
        val displayName: String = "",
        val versionCode: Long = 0,
        val versionName: String? = null,
        val artifacts: List<Artifact> = emptyList(),
    )

    private data class Artifact(
        val role: String = "",
        val name: String = "",
        val url: String = "",
        val size: Long = 0,
        val sha256: String = "",
    )

    companion object {
        private const val TAG = "MiniStoreCatalog"
        private const val SCHEMA_VERSION = 1
        private const val ALGORITHM = "Ed25519"
        /** The trailing newline is part of the signed domain, as in the settings presets'. */
        const val SIGNATURE_DOMAIN = "miratra-mini-store-catalog/v1\n"
        private const val MAX_CATALOG_BYTES = 4 * 1024 * 1024
        private const val CONNECT_TIMEOUT_MILLIS = 15_000
        private const val READ_TIMEOUT_MILLIS = 30_000
    }
}
