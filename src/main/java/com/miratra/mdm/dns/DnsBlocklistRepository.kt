/*
 * Keeps the active DNS blocklist in memory and replaces it only with a fully validated download.
 * At construction it loads the on-disk cache. A `refresh` call then downloads with a size cap and
 * parses every line into a new snapshot. Only after that parse succeeds does it persist the raw
 * bytes and swap the snapshot. `refreshMutex` serializes refreshes, while `matches` and
 * `entryCount` read whichever snapshot the `AtomicReference` holds without locking. The stored
 * ETag, SHA-256 and last-success time in preferences are written only after a successful swap.
 */
package com.miratra.mdm.dns

import android.content.Context
import android.util.AtomicFile
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.firewall.engine.RuleEvaluator
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Owns the DNS blocklist lifecycle.
 *
 * Downloads are bounded, verified against the normalized domain corpus, written
 * atomically, and swapped only after every entry has been validated. Match reads
 * therefore use a consistent immutable snapshot.
 */
@Singleton
class DnsBlocklistRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val preferences: PreferencesManager
) {
    private val cacheFile = AtomicFile(
        File(context.noBackupFilesDir, "dns-blocklist/hagezi-pro-mini-domains.txt")
    )
    /**
     * Initialized from `cacheFile`, so `cacheFile` must be declared above this line or
     * `loadCachedSnapshot` would see it uninitialized.
     */
    private val snapshot = AtomicReference(loadCachedSnapshot())
    private val refreshMutex = Mutex()

    fun matches(normalizedDomain: String): Boolean = snapshot.get().matches(normalizedDomain)

    fun entryCount(): Int = snapshot.get().size

    suspend fun refresh(): RefreshOutcome = withContext(Dispatchers.IO) {
        refreshMutex.withLock {
            try {
                val downloaded = download()
                // A 304 yields null bytes, so nothing is parsed, written or saved.
                val bytes = downloaded.bytes ?: return@withLock RefreshOutcome.CURRENT
                // Parsing comes before `writeCache` so a rejected download never overwrites a good
                // cache. The cache is written before the swap so memory never holds a list that
                // disk lacks.
                val parsed = parse(bytes)

                writeCache(bytes)
                snapshot.set(parsed)
                downloaded.etag?.let { preferences.saveString(KEY_ETAG, it) }
                preferences.saveString(KEY_SHA256, sha256(bytes))
                preferences.saveLong(KEY_LAST_SUCCESS_MILLIS, System.currentTimeMillis())

                FileLogger.log(TAG, "DNS blocklist updated with ${parsed.size} domains.")
                RefreshOutcome.UPDATED
            } catch (error: IOException) {
                // Includes RetryableDownloadException.
                FileLogger.log(TAG, "DNS blocklist refresh will retry: ${error.message}")
                // Network errors, timeouts and retryable HTTP statuses land here; the current
                // snapshot stays in place.
                RefreshOutcome.RETRY
            } catch (error: Exception) {
                FileLogger.log(TAG, "DNS blocklist update rejected: ${error.message}")
                // Validation failures (from `require`, `check` or `error`) mean the download
                // itself is bad, so the existing list is kept rather than retried.
                RefreshOutcome.CURRENT
            }
        }
    }

    /**
     * A missing, oversized or invalid cache yields `EMPTY` instead of throwing, since this runs
     * during construction.
     */
    private fun loadCachedSnapshot(): DnsBlocklistSnapshot {
        if (!cacheFile.baseFile.isFile) return DnsBlocklistSnapshot.EMPTY
        return runCatching {
            parse(cacheFile.openRead().use { input -> readBounded(input) })
        }.onSuccess {
            FileLogger.log(TAG, "Loaded ${it.size} cached DNS blocklist domains.")
        }.onFailure {
            FileLogger.log(TAG, "Cached DNS blocklist is unusable: ${it.message}")
        }.getOrDefault(DnsBlocklistSnapshot.EMPTY)
    }

    private fun download(): DownloadedList {
        val connection = URL(WebsiteBlocklistCatalog.address(SOURCE_URL, preferences)).openConnection() as HttpsURLConnection
        try {
            // A redirect status then falls to the `else` branch and is rejected rather than
            // followed.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
            connection.readTimeout = READ_TIMEOUT_MILLIS
            // Asks the GitHub contents API for the raw file body instead of JSON metadata.
            connection.setRequestProperty("Accept", "application/vnd.github.raw+json")
            connection.setRequestProperty("User-Agent", USER_AGENT)

            // The ETag is sent only when a usable list exists locally. Otherwise a 304 would leave
            // the device with `EMPTY`. For example, after a corrupt cache the snapshot size is 0 <
            // 10,000, so a full body is requested.
            val currentSnapshotIsUsable = snapshot.get().size >= MIN_ENTRY_COUNT &&
                cacheFile.baseFile.isFile
            if (currentSnapshotIsUsable) {
                preferences.loadString(KEY_ETAG, null)?.let {
                    connection.setRequestProperty("If-None-Match", it)
                }
            }

            // 408, 429 and 5xx are treated as transient. Any other non-200 status is rejected
            // outright.
            when (val status = connection.responseCode) {
                HttpURLConnection.HTTP_NOT_MODIFIED -> return DownloadedList(null, null)
                HttpURLConnection.HTTP_OK -> Unit
                HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                HTTP_TOO_MANY_REQUESTS,
                in 500..599 -> throw RetryableDownloadException("HTTP $status")
                else -> error("DNS blocklist server returned HTTP $status")
            }

            val declaredLength = connection.contentLengthLong
            // -1 means the length was not declared. `readBounded` still enforces the cap while
            // reading.
            if (declaredLength != -1L && declaredLength > MAX_LIST_BYTES) {
                throw IllegalArgumentException("DNS blocklist is too large")
            }

            val bytes = connection.inputStream.use { readBounded(it) }
            val etag = connection.getHeaderField("ETag")
                ?.takeIf { it.length <= MAX_ETAG_LENGTH }
            return DownloadedList(bytes, etag)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Counts bytes as they arrive and throws as soon as the total passes `MAX_LIST_BYTES`. Exactly
     * 2,097,152 bytes is accepted, and one byte more is rejected.
     */
    private fun readBounded(input: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(16 * 1024)
        var total = 0
        while (true) {
            val count = input.read(buffer)
            if (count < 0) break
            total += count
            if (total > MAX_LIST_BYTES) {
                throw IllegalArgumentException("DNS blocklist is too large")
            }
            output.write(buffer, 0, count)
        }
        return output.toByteArray()
    }

    private fun parse(bytes: ByteArray): DnsBlocklistSnapshot {
        require(bytes.isNotEmpty()) { "DNS blocklist is empty" }

        val domains = HashSet<String>(20_000)
        var candidateLines = 0
        val content = String(bytes, StandardCharsets.UTF_8)
        content.lineSequence().forEach { rawLine ->
            val line = rawLine.trim()
            // Blank and `#` comment lines do not count toward the entry limits.
            if (line.isEmpty() || line.startsWith('#')) return@forEach

            candidateLines += 1
            // Counts lines rather than distinct domains, so duplicates count toward this cap but
            // not toward `MIN_ENTRY_COUNT`.
            require(candidateLines <= MAX_ENTRY_COUNT) { "DNS blocklist contains too many entries" }
            // A single bad line rejects the whole list, not just that entry.
            require(line.length <= MAX_DOMAIN_LENGTH && DOMAIN_INPUT.matches(line)) {
                "Invalid DNS blocklist entry"
            }

            val normalized = RuleEvaluator.normalizeDomain(line)
            // The result must contain a dot, so a bare label such as "localhost" invalidates the
            // list.
            require(
                normalized.length <= MAX_DOMAIN_LENGTH &&
                    normalized.contains('.') &&
                    DOMAIN_ASCII.matches(normalized)
            ) { "Invalid normalized DNS blocklist entry" }
            domains.add(normalized)
        }

        // Measured after de-duplication in the set.
        require(domains.size >= MIN_ENTRY_COUNT) {
            "DNS blocklist contains too few valid entries"
        }
        return DnsBlocklistSnapshot.of(domains)
    }

    private fun writeCache(bytes: ByteArray) {
        val parent = cacheFile.baseFile.parentFile
        // Creates `dns-blocklist` under `noBackupFilesDir` on first use.
        check(parent != null && (parent.isDirectory || parent.mkdirs())) {
            "Cannot create DNS blocklist cache directory"
        }
        val output = cacheFile.startWrite()
        try {
            output.write(bytes)
            // `AtomicFile` commits the new content only here, so readers see either the old file
            // or the complete new one.
            cacheFile.finishWrite(output)
        } catch (error: Exception) {
            // Discards the partial write and rethrows, so `refresh` reports the failure and keeps
            // the old snapshot.
            cacheFile.failWrite(output)
            throw error
        }
    }

    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { byte ->
            "%02x".format(byte)
        }

    /**
     * Null `bytes` signals HTTP 304.
     */
    private data class DownloadedList(val bytes: ByteArray?, val etag: String?)

    /**
     * `UPDATED` means a new list was installed. `CURRENT` means the existing list is kept, either
     * because the list was unchanged or because the download was rejected. `RETRY` means the
     * failure looked transient.
     */
    enum class RefreshOutcome { UPDATED, CURRENT, RETRY }

    /**
     * Extends `IOException` so that `refresh` maps it to `RETRY`.
     */
    private class RetryableDownloadException(message: String) : IOException(message)

    companion object {
        private const val TAG = "DnsBlocklist"
        const val SOURCE_URL =
            "https://api.github.com/repos/hagezi/dns-blocklists/contents/" +
                "wildcard/pro.mini-onlydomains.txt"
        private const val USER_AGENT = "A-Bloq-DNS-Blocklist"
        private const val CONNECT_TIMEOUT_MILLIS = 15_000
        private const val READ_TIMEOUT_MILLIS = 30_000
        private const val MAX_LIST_BYTES = 2L * 1024 * 1024
        private const val MAX_ENTRY_COUNT = 200_000
        private const val MAX_DOMAIN_LENGTH = 253
        private const val MAX_ETAG_LENGTH = 200
        private const val MIN_ENTRY_COUNT = 10_000
        private const val HTTP_TOO_MANY_REQUESTS = 429
        private const val KEY_ETAG = "dns_blocklist_etag"
        private const val KEY_SHA256 = "dns_blocklist_sha256"
        private const val KEY_LAST_SUCCESS_MILLIS = "dns_blocklist_last_success_millis"
        /**
         * Checks raw lines; it allows upper case and underscores before normalization.
         */
        private val DOMAIN_INPUT = Regex("^[A-Za-z0-9._-]+$")
        /**
         * Requires at least two labels. Each label is 1 to 63 lower-case letters, digits or
         * hyphens, and cannot start or end with a hyphen.
         */
        private val DOMAIN_ASCII = Regex(
            "^(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+" +
                "[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\$"
        )
    }
}
