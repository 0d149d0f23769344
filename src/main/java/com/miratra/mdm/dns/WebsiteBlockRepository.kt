package com.miratra.mdm.dns

import android.content.Context
import android.util.AtomicFile
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.firewall.engine.RuleEvaluator
import com.miratra.mdm.network.NetworkGuardCoordinator
import com.miratra.mdm.network.NetworkGuardOwner
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.IDN
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The domains the device-wide filter blocks: the enabled catalog categories,
 * the operator's own entries, and the operator's allow exceptions.
 */
@Singleton
class WebsiteBlockRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val preferences: PreferencesManager,
) {

    private val cacheDirectory = File(context.noBackupFilesDir, CACHE_DIRECTORY)
    private val refreshMutex = Mutex()
    private val loadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** One snapshot per category, so any category can be refreshed alone. */
    private val categorySnapshots = AtomicReference<Map<String, DomainSetSnapshot>>(emptyMap())
    private val customSnapshot = AtomicReference(DomainSetSnapshot.EMPTY)
    private val allowedSnapshot = AtomicReference(DomainSetSnapshot.EMPTY)

    /** The union of everything blocked, rebuilt whenever a source changes. */
    private val combined = AtomicReference(DomainSetSnapshot.EMPTY)

    private val _state = MutableStateFlow(WebsiteBlockState())
    val state: StateFlow<WebsiteBlockState> = _state.asStateFlow()

    /** Whether the advertising and tracking category is switched on. */
    @Volatile
    var adTrackersEnabled: Boolean = false
        private set

    @Volatile
    private var cachedListsLoaded = false

    init {
        // Seeding must run before loadOperatorChoices so that a category it enables is already
        // loaded.
        seedFromExistingStateOnce()
        loadOperatorChoices()
        loadScope.launch { loadCachedDownloads() }
    }

    /**
     * Runs once per installation: when no category has been chosen yet but
     * the device-wide ad filter is already on, the advertising and tracking
     * category is enabled so that protection stays in place.
     */
    private fun seedFromExistingStateOnce() {
        // The flag is written before anything is checked, so seeding is attempted at most once,
        // even when it ends up enabling nothing.
        if (preferences.loadBoolean(KEY_SOURCES_SEEDED, false)) return
        preferences.saveBoolean(KEY_SOURCES_SEEDED, true)

        val choicesExist = preferences.loadStringSet(KEY_ENABLED_CATEGORIES, emptySet()).isNotEmpty()
        if (choicesExist) return

        if (NetworkGuardCoordinator.isFeatureEnabled(context, NetworkGuardOwner.DNS_AD_BLOCK)) {
            preferences.saveStringSet(KEY_ENABLED_CATEGORIES, setOf("ads_and_trackers"))
            FileLogger.log(TAG, "Existing device-wide filter kept its advertising and tracking list.")
        }
    }

    /**
     * Whether a normalized host is blocked, either by the operator's own
     * entries or by an enabled list when it is not allowed.
     */
    fun matches(normalizedDomain: String): Boolean {
        // The operator's own entries take precedence over the allow list.
        if (customSnapshot.get().matches(normalizedDomain)) return true
        // An allowed host is not blocked by any list.
        if (isAllowed(normalizedDomain)) return false
        // The union also contains the custom entries, but those were already matched above.
        return combined.get().matches(normalizedDomain)
    }

    fun isAllowed(normalizedDomain: String): Boolean = allowedSnapshot.get().matches(normalizedDomain)

    /** Whether a host is on the operator's own block list. */
    fun isOwnBlocked(normalizedDomain: String): Boolean = customSnapshot.get().matches(normalizedDomain)

    /**
     * Whether any blocking source is active, counting enabled lists whose
     * cache has not been read yet.
     */
    fun hasAnySource(): Boolean =
        adTrackersEnabled || combined.get().size > 0 ||
                (!cachedListsLoaded && enabledCategoryIds().isNotEmpty())

    fun totalEntryCount(): Int = combined.get().size

    /**
     * Switch a category on or off. Turning one on loads its built-in or
     * cached list in the background; turning it off drops it from memory
     * immediately.
     */
    fun setCategoryEnabled(categoryId: String, enabled: Boolean) {
        // An id not in the catalog is ignored and nothing is saved.
        val category = WebsiteBlocklistCatalog.byId(categoryId) ?: return
        val chosen = enabledCategoryIds().toMutableSet()
        if (enabled) chosen.add(categoryId) else chosen.remove(categoryId)
        preferences.saveStringSet(KEY_ENABLED_CATEGORIES, chosen)

        // The advertising category has no snapshot (snapshotFromDisk returns null for it), so this
        // flag is its only in-memory trace.
        if (category.source is BlocklistSource.AdTrackers) adTrackersEnabled = enabled

        // The union is rebuilt at once and rebuilt again when the background load finishes.
        // Disabling a category takes effect before this method returns.
        if (enabled) {
            // Load what is already on disk without blocking the caller.
            loadScope.launch {
                loadCategoryFromDisk(category)
                recombine()
                publishState()
            }
        } else {
            putCategorySnapshot(categoryId, null)
        }
        recombine()
        publishState()
    }

    /**
     * Stored ids that are no longer in the catalog are dropped.
     */
    fun enabledCategoryIds(): Set<String> {
        return preferences.loadStringSet(KEY_ENABLED_CATEGORIES, emptySet())
            .intersect(WebsiteBlocklistCatalog.knownIds)
    }

    /**
     * Add a site to the operator's block list. The input is reduced to a
     * hostname — DNS cannot filter below one.
     *
     * @return the normalized domain that was stored.
     */
    fun addCustomDomain(input: String): Result<String> = runCatching {
        val normalized = normalizeOperatorInput(input)
        val updated = customDomains().toMutableSet()
        updated.add(normalized)
        // The size is checked after the add. Re-adding a stored domain does not grow the set, so
        // it succeeds even at the cap. A failure is returned as a Result and nothing is saved.
        require(updated.size <= MAX_CUSTOM_DOMAINS) {
            "הרשימה מכילה את המספר המרבי של אתרים"
        }
        preferences.saveStringSet(KEY_CUSTOM_DOMAINS, updated)
        customSnapshot.set(DomainSetSnapshot.of(updated))
        recombine()
        publishState()
        normalized
    }

    fun removeCustomDomain(domain: String) {
        val updated = customDomains().toMutableSet()
        // No normalization is applied here, so the caller must pass the form that addCustomDomain
        // returned.
        updated.remove(domain)
        preferences.saveStringSet(KEY_CUSTOM_DOMAINS, updated)
        customSnapshot.set(DomainSetSnapshot.of(updated))
        recombine()
        publishState()
    }

    fun customDomains(): Set<String> = preferences.loadStringSet(KEY_CUSTOM_DOMAINS, emptySet())

    /**
     * Allow a host even when an enabled list blocks it.
     *
     * @return the normalized domain that was stored.
     */
    fun addAllowedDomain(input: String): Result<String> = runCatching {
        val normalized = normalizeOperatorInput(
            input,
            refused = REFUSED_ALLOWED_DOMAINS,
            refusedMessage = {
                "פתיחת \"$it\" תבטל את הסינון לאתרים רבים ולכן אינה מותרת"
            },
        )
        val updated = allowedDomains().toMutableSet()
        updated.add(normalized)
        require(updated.size <= MAX_CUSTOM_DOMAINS) { "הרשימה מכילה את המספר המרבי של אתרים" }
        preferences.saveStringSet(KEY_ALLOWED_DOMAINS, updated)
        // The union is not rebuilt, because allow entries are consulted at match time and are not
        // part of it.
        allowedSnapshot.set(DomainSetSnapshot.of(updated))
        publishState()
        normalized
    }

    fun removeAllowedDomain(domain: String) {
        val updated = allowedDomains().toMutableSet()
        updated.remove(domain)
        preferences.saveStringSet(KEY_ALLOWED_DOMAINS, updated)
        allowedSnapshot.set(DomainSetSnapshot.of(updated))
        publishState()
    }

    fun allowedDomains(): Set<String> = preferences.loadStringSet(KEY_ALLOWED_DOMAINS, emptySet())

    /**
     * Rebuild the operator choices from their durable storage: the enabled
     * categories, the custom entries and the allow exceptions.
     */
    suspend fun reloadOperatorChoices() = withContext(Dispatchers.IO) {
        val enabled = enabledCategoryIds()
        val snapshots = categorySnapshots.get()
        // Snapshots already in memory are reused. Only missing ones are read from disk. A category
        // with no snapshot is left out of the map.
        val built = enabled
            .mapNotNull(WebsiteBlocklistCatalog::byId)
            .mapNotNull { category ->
                (snapshots[category.id] ?: snapshotFromDisk(category))?.let { snapshot ->
                    category.id to snapshot
                }
            }
            .toMap()

        // This uses the same monitor as putCategorySnapshot, so a background load cannot
        // interleave with this replacement of the whole map.
        synchronized(this@WebsiteBlockRepository) {
            categorySnapshots.set(built + categorySnapshots.get().filterKeys { it in enabled })
        }
        adTrackersEnabled = enabled.contains("ads_and_trackers")
        customSnapshot.set(DomainSetSnapshot.of(customDomains()))
        allowedSnapshot.set(DomainSetSnapshot.of(allowedDomains()))
        recombine()
        publishState()
    }

    /**
     * Reduce what an operator typed or pasted to the hostname DNS can
     * enforce, rejecting invalid names and anything in [refused].
     */
    private fun normalizeOperatorInput(
        input: String,
        refused: Set<String> = REFUSED_DOMAINS,
        refusedMessage: (String) -> String = { domain ->
            "חסימת \"$domain\" תשתק את המכשיר ולכן אינה מותרת"
        },
    ): String {
        val trimmed = input.trim()
        require(trimmed.isNotEmpty()) { "יש להזין כתובת אתר" }

        val hostCharacters = trimmed
            .substringAfter("://", trimmed)
            .substringBefore('/')
            .substringBefore('?')
            .substringBefore('#')
            .substringBefore(':')
            .removePrefix("www.")

        require(hostCharacters.isNotEmpty() && hostCharacters.none { it.isWhitespace() }) {
            "הכתובת אינה תקינה"
        }

        // Any failure in IDN conversion or normalization is reported as the same invalid-address
        // message.
        val domain = runCatching { RuleEvaluator.normalizeDomain(IDN.toASCII(hostCharacters)) }
            .getOrElse { throw IllegalArgumentException("הכתובת אינה תקינה") }

        // DOMAIN_ASCII accepts only lowercase labels of 1 to 63 characters, with no hyphen at
        // either end, and at least two labels.
        require(domain.length <= MAX_DOMAIN_LENGTH && DOMAIN_ASCII.matches(domain)) {
            "הכתובת אינה תקינה"
        }
        require(domain.count { it == '.' } >= 1) {
            "יש להזין כתובת מלאה, לדוגמה example.com"
        }
        // The refused names are compared exactly, so a name below one of them, such as
        // "shop.co.il", is accepted.
        require(domain !in refused) { refusedMessage(domain) }
        return domain
    }

    // ---- refresh --------------------------------------------------------

    /**
     * Download every enabled remote category.
     *
     * @return [RefreshOutcome.RETRY] when a source failed for a reason worth
     *   retrying (network, timeout, quota), [RefreshOutcome.UPDATED] when at
     *   least one list changed, otherwise [RefreshOutcome.CURRENT]. A rejected
     *   update leaves the previous cache in place.
     */
    suspend fun refresh(): RefreshOutcome = withContext(Dispatchers.IO) {
        refreshMutex.withLock {
            val remote = enabledCategoryIds()
                .mapNotNull(WebsiteBlocklistCatalog::byId)
                .filter { it.source is BlocklistSource.Remote }
            // Returning here releases the mutex and leaves isRefreshing untouched.
            if (remote.isEmpty()) return@withContext RefreshOutcome.CURRENT

            _state.update { it.copy(isRefreshing = true) }
            var anyUpdated = false
            var anyRetry = false
            try {
                for (category in remote) {
                    val source = category.source as BlocklistSource.Remote
                    when (refreshCategory(category, source)) {
                        RefreshOutcome.UPDATED -> anyUpdated = true
                        RefreshOutcome.RETRY -> anyRetry = true
                        RefreshOutcome.CURRENT -> Unit
                    }
                }
                // refreshCategory has already stored each new snapshot. Only the union needs
                // rebuilding.
                if (anyUpdated) {
                    recombine()
                    preferences.saveLong(KEY_LAST_REFRESH_MILLIS, System.currentTimeMillis())
                }
            } finally {
                // This runs in finally, so isRefreshing is cleared even when a refresh throws.
                _state.update { it.copy(isRefreshing = false) }
                publishState()
            }

            when {
                // RETRY wins over UPDATED, so a run where one list updated and another failed is
                // still retried. Lists that did update stay in force.
                anyRetry -> RefreshOutcome.RETRY
                anyUpdated -> RefreshOutcome.UPDATED
                else -> RefreshOutcome.CURRENT
            }
        }
    }

    private fun refreshCategory(category: BlocklistCategory, source: BlocklistSource.Remote): RefreshOutcome =
        try {
            val cache = cacheFor(category.id)
            // A null result means 304, and the snapshot already in memory is left alone.
            val bytes = download(source.url, etagKey(category.id), cache)
                ?: return RefreshOutcome.CURRENT

            // The list is parsed and checked before the cache is written, so a rejected download
            // never replaces a cached list that was good.
            val hashes = parseToHashes(bytes, source.approximateEntryCount)
            writeCache(cache, bytes)
            pendingEtag?.let { preferences.saveString(etagKey(category.id), it) }
            putCategorySnapshot(category.id, DomainSetSnapshot.ofHashes(hashes))
            FileLogger.log(TAG, "Category ${category.id} updated.")
            RefreshOutcome.UPDATED
        } catch (error: RetryableDownloadException) {
            FileLogger.log(TAG, "Category ${category.id} will retry: ${error.message}")
            RefreshOutcome.RETRY
        } catch (error: IOException) {
            FileLogger.log(TAG, "Category ${category.id} will retry: ${error.message}")
            RefreshOutcome.RETRY
        } catch (error: Exception) {
            FileLogger.log(TAG, "Category ${category.id} update rejected: ${error.message}")
            RefreshOutcome.CURRENT
        }

    /**
     * Fetch a URL conditionally.
     *
     * @return the new bytes, or `null` when the server reports they have not
     *   changed. The ETag is stored only after the response has been fully
     *   received, so an interrupted download does not make the next attempt
     *   skip a list it never actually obtained.
     */
    private fun download(url: String, etagKey: String, cache: AtomicFile): ByteArray? {
        val connection = URL(WebsiteBlocklistCatalog.address(url, preferences)).openConnection() as HttpsURLConnection
        try {
            // A redirect is not followed. A 3xx reply reaches the else branch and the update is
            // rejected without a retry.
            connection.instanceFollowRedirects = false
            connection.connectTimeout = CONNECT_TIMEOUT_MILLIS
            connection.readTimeout = READ_TIMEOUT_MILLIS
            connection.setRequestProperty("Accept", "application/vnd.github.raw+json")
            connection.setRequestProperty("User-Agent", USER_AGENT)
            // If-None-Match is sent only when a cache file exists. Otherwise a 304 reply would
            // leave nothing on disk to load.
            if (cache.baseFile.isFile) {
                preferences.loadString(etagKey, null)?.let {
                    connection.setRequestProperty("If-None-Match", it)
                }
            }

            when (val response = connection.responseCode) {
                HttpURLConnection.HTTP_NOT_MODIFIED -> return null
                HttpURLConnection.HTTP_OK -> Unit
                // 408, 429 and every 5xx reply are retried. Any other status rejects the update.
                HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                HTTP_TOO_MANY_REQUESTS,
                in HttpURLConnection.HTTP_INTERNAL_ERROR..599,
                -> throw RetryableDownloadException("HTTP $response")
                else -> error("server returned HTTP $response")
            }

            // -1 means the length is unknown. readBounded enforces the limit either way.
            val declaredSize = connection.contentLengthLong
            require(declaredSize == -1L || declaredSize <= MAX_LIST_BYTES) { "list is too large" }

            val bytes = connection.inputStream.use { stream -> readBounded(stream) }
            // The ETag is stored only after readBounded has returned the whole body. An ETag
            // longer than MAX_ETAG_LENGTH is not stored.
            pendingEtag = connection.getHeaderField("ETag")
                ?.takeIf { it.length <= MAX_ETAG_LENGTH }
            return bytes
        } finally {
            connection.disconnect()
        }
    }

    /** The ETag of the last full download, saved once its list has been cached. */
    private var pendingEtag: String? = null

    private fun readBounded(input: InputStream): ByteArray {
        val buffer = ByteArrayOutputStream()
        val chunk = ByteArray(32768)
        var total = 0L
        while (true) {
            val read = input.read(chunk)
            if (read < 0) break
            total += read
            // The limit is checked before the chunk is kept, so the buffer never holds more than
            // MAX_LIST_BYTES.
            require(total <= MAX_LIST_BYTES) { "list is too large" }
            buffer.write(chunk, 0, read)
        }
        return buffer.toByteArray()
    }

    // ---- parsing --------------------------------------------------------

    /**
     * Parse a downloaded list straight into hashes.
     *
     * Malformed entries are skipped, and the whole list is rejected when
     * fewer than [minimumEntries] survive, so a truncated or tampered
     * download does not replace a good list.
     */
    private fun parseToHashes(bytes: ByteArray, minimumEntries: Int): LongArray {
        require(bytes.isNotEmpty()) { "list is empty" }

        // The buffer doubles when it is full. Holding 400,000 entries takes five doublings, from
        // 16,384 to 524,288 slots.
        var buffer = LongArray(INITIAL_PARSE_CAPACITY)
        var count = 0

        for (line in String(bytes, StandardCharsets.UTF_8).lineSequence()) {
            val entry = line.trim()
            // Blank lines and comments are structure, not entries to reject.
            if (entry.isEmpty() || entry.startsWith('#')) continue
            // Spaces are outside DOMAIN_INPUT, so a line holding an address and a host together is
            // skipped, not split.
            if (entry.length > MAX_DOMAIN_LENGTH || !DOMAIN_INPUT.matches(entry)) continue
            val domain = runCatching { RuleEvaluator.normalizeDomain(entry) }.getOrNull() ?: continue
            if (!domain.contains('.') || !DOMAIN_ASCII.matches(domain)) continue

            // Exceeding the cap rejects the whole list instead of enforcing only part of it.
            require(count < MAX_ENTRY_COUNT) { "list contains too many entries" }
            if (count == buffer.size) buffer = buffer.copyOf(buffer.size * 2)
            buffer[count++] = hashOf(domain)
        }

        require(count >= minimumEntries) {
            "list has $count entries, expected at least $minimumEntries"
        }
        // The array is trimmed to the parsed count. Unused slots would otherwise read as hash
        // zero.
        return buffer.copyOf(count)
    }

    private fun writeCache(cache: AtomicFile, bytes: ByteArray) {
        if (!cacheDirectory.isDirectory && !cacheDirectory.mkdirs()) {
            error("cannot create the list cache")
        }
        val stream = cache.startWrite()
        try {
            stream.write(bytes)
            cache.finishWrite(stream)
        } catch (error: Exception) {
            // failWrite discards the partial file and leaves the previous cache in place.
            cache.failWrite(stream)
            throw error
        }
    }

    // ---- snapshots --------------------------------------------------------

    /** Read the operator's durable choices and rebuild everything they touch. */
    private fun loadOperatorChoices() {
        val enabled = enabledCategoryIds()
        adTrackersEnabled = "ads_and_trackers" in enabled

        val initial = mutableMapOf<String, DomainSetSnapshot>()
        for (category in enabled.mapNotNull(WebsiteBlocklistCatalog::byId)) {
            val source = category.source
            // Remote categories stay out of memory until their cache is read.
            if (source is BlocklistSource.BuiltIn) {
                initial[category.id] = snapshotFromDisk(category) ?: continue
            }
        }
        categorySnapshots.set(initial)
        customSnapshot.set(DomainSetSnapshot.of(customDomains()))
        allowedSnapshot.set(DomainSetSnapshot.of(allowedDomains()))
        recombine()
        publishState()
    }

    /**
     * Read every enabled remote list from its disk cache, so a list
     * downloaded earlier is in force without waiting for the next refresh.
     */
    private fun loadCachedDownloads() {
        for (category in enabledCategoryIds().mapNotNull(WebsiteBlocklistCatalog::byId)) {
            if (category.source !is BlocklistSource.Remote) continue
            loadCategoryFromDisk(category)
        }
        // The flag is set only after every cache read has been attempted. hasAnySource relies on
        // this while the caches load.
        cachedListsLoaded = true
        recombine()
        publishState()
        FileLogger.log(TAG, "Cached site lists loaded: ${totalEntryCount()} domains.")
    }

    private fun loadCategoryFromDisk(category: BlocklistCategory) {
        val snapshot = snapshotFromDisk(category) ?: return
        synchronized(this) {
            if (category.id in enabledCategoryIds()) putCategorySnapshot(category.id, snapshot)
        }
    }

    private fun putCategorySnapshot(categoryId: String, snapshot: DomainSetSnapshot?) {
        synchronized(this) {
            val current = categorySnapshots.get()
            // The map is never mutated. A new map replaces it under the lock, so two concurrent
            // updates cannot lose each other and readers can call get() without locking.
            val next = if (snapshot == null) current - categoryId else current + (categoryId to snapshot)
            categorySnapshots.set(next)
        }
    }

    private fun snapshotFromDisk(category: BlocklistCategory): DomainSetSnapshot? =
        when (val source = category.source) {
            is BlocklistSource.BuiltIn -> DomainSetSnapshot.of(source.domains)
            BlocklistSource.AdTrackers -> null
            is BlocklistSource.Remote -> {
                val cache = cacheFor(category.id)
                if (!cache.baseFile.isFile) {
                    null
                } else {
                    runCatching {
                        val bytes = cache.openRead().use { readBounded(it) }
                        DomainSetSnapshot.ofHashes(parseToHashes(bytes, source.approximateEntryCount))
                    }.onFailure {
                        FileLogger.log(TAG, "Cached ${category.id} list is unusable: ${it.message}")
                    }.getOrNull()
                }
            }
        }

    private fun recombine() {
        // Allow entries stay out of the union. matches applies them separately.
        combined.set(DomainSetSnapshot.merge(categorySnapshots.get().values + customSnapshot.get()))
    }

    private fun publishState() {
        val snapshots = categorySnapshots.get()
        _state.update { current ->
            WebsiteBlockState(
                enabledCategoryIds = enabledCategoryIds(),
                customDomains = customDomains().sorted(),
                allowedDomains = allowedDomains().sorted(),
                categoryEntryCounts = snapshots.mapValues { it.value.size },
                lastRefreshMillis = preferences.loadLong(KEY_LAST_REFRESH_MILLIS, 0L),
                isRefreshing = current.isRefreshing,
            )
        }
    }

    // ---- paths and keys ---------------------------------------------------

    private fun cacheFor(categoryId: String) = AtomicFile(File(cacheDirectory, "$categoryId.txt"))

    private fun etagKey(categoryId: String) = "website_blocklist_etag_$categoryId"

    /** 64-bit FNV-1a over the low byte of each character. */
    private fun hashOf(domain: String): Long {
        var hash = -3750763034362895579L
        for (i in domain.indices) {
            // Only the low byte of each character is hashed. Parsed entries are ASCII, so no
            // information is lost for them. Long multiplication wraps modulo 2^64.
            hash = (hash xor (domain[i].code.toLong() and 0xffL)) * 1099511628211L
        }
        return hash
    }

    enum class RefreshOutcome {
        /** At least one list changed and is now enforced. */
        UPDATED,

        /** Nothing changed: lists were current, none is enabled, or an update was rejected. */
        CURRENT,

        /** A source failed in a way worth retrying on the next run. */
        RETRY,
    }

    private class RetryableDownloadException(message: String) : IOException(message)

    companion object {
        private const val TAG = "WebsiteBlocklist"

        private const val CACHE_DIRECTORY = "website-blocklists"
        private const val KEY_ENABLED_CATEGORIES = "website_block_enabled_categories"
        private const val KEY_CUSTOM_DOMAINS = "website_block_custom_domains"
        private const val KEY_ALLOWED_DOMAINS = "website_block_allowed_domains"
        private const val KEY_LAST_REFRESH_MILLIS = "website_block_last_refresh_millis"
        private const val KEY_SOURCES_SEEDED = "website_block_sources_seeded"

        /**
         * That is 4,194,304 bytes.
         */
        private const val MAX_LIST_BYTES = 4L * 1024L * 1024L
        private const val MAX_ENTRY_COUNT = 400_000
        private const val MAX_CUSTOM_DOMAINS = 2_000
        /**
         * This is the longest name DNS allows in text form.
         */
        private const val MAX_DOMAIN_LENGTH = 253
        private const val MAX_ETAG_LENGTH = 200
        private const val INITIAL_PARSE_CAPACITY = 16_384
        private const val CONNECT_TIMEOUT_MILLIS = 15_000
        private const val READ_TIMEOUT_MILLIS = 60_000
        private const val HTTP_TOO_MANY_REQUESTS = 429
        private const val USER_AGENT = "A-Bloq-Website-Blocklist"

        // Characters accepted in a raw list entry before normalization.
        private val DOMAIN_INPUT = Regex("^[A-Za-z0-9._-]+$")
        private val DOMAIN_ASCII =
            Regex("^(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?$")

        /** Names whose blocking would disable the device; refused as block entries. */
        private val REFUSED_DOMAINS = setOf(
            "co.il",
            "org.il",
            "net.il",
            "co.uk",
            "com.au",
            "co.za",
            "com.br",
            "googleapis.com",
            "gstatic.com",
            "googleusercontent.com",
            "icloud.com",
            "filter-vendor.example",
        )

        /**
         * Suffixes under which many unrelated sites are published; allowing
         * one would open all of them at once.
         */
        private val REFUSED_ALLOWED_DOMAINS = setOf(
            "co.il",
            "org.il",
            "net.il",
            "ac.il",
            "gov.il",
            "muni.il",
            "co.uk",
            "com.au",
            "co.za",
            "com.br",
            "googleusercontent.com",
            "blogspot.com",
            "github.io",
            "web.app",
            "firebaseapp.com",
            "appspot.com",
            "cloudfront.net",
            "azurewebsites.net",
            "herokuapp.com",
            "netlify.app",
            "vercel.app",
            "pages.dev",
            "workers.dev",
        )
    }
}
