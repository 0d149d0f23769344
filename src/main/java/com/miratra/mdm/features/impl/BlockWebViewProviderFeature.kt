package com.miratra.mdm.features.impl

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import com.miratra.mdm.R
import com.miratra.mdm.data.local.PreferencesManager
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.api.PolicyRefusedException
import com.miratra.mdm.features.api.ProtectionFeature
import com.miratra.mdm.utils.AppLogger
import com.miratra.mdm.utils.WebViewProvider
import com.miratra.mdm.utils.WebViewProviderLocator
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.runBlocking

/**
 * Blocca il WebView Provider attivo nascondendolo con
 * `DevicePolicyManager.setApplicationHidden()`.
 *
 * Richiede che l'app sia device owner. I package nascosti restano registrati
 * nelle preferenze e fra le app bloccate, così da poterli riaprire quando il
 * blocco viene spento.
 */
object BlockWebViewProviderFeature : ProtectionFeature {

    override val id = "block_webview_provider"
    override val titleRes = R.string.feature_webview_provider_title
    override val descriptionRes = R.string.feature_webview_provider_description
    override val iconRes = R.drawable.ic_webview_off
    override val requiredSdkVersion = Build.VERSION_CODES.O

    private const val TAG = "BlockWebViewProvider"

    /** Chiave delle preferenze con i package nascosti da questo blocco. */
    private const val BLOCKED_WEBVIEW_PROVIDERS_KEY = "blocked_webview_provider_packages"

    /**
     * Dopo il blocco il sistema può promuovere un altro provider: lo si
     * nasconde a sua volta, fino a questo numero di provider.
     */
    private const val MAX_PROVIDER_HOPS = 4

    /** Package noti che possono fare da WebView provider. */
    private val KNOWN_WEBVIEW_PACKAGES = setOf(
        "com.google.android.webview",
        "com.google.android.webview.beta",
        "com.google.android.webview.dev",
        "com.google.android.webview.canary",
        "com.android.webview"
    )

    /** Il package di Chrome, considerato provider sotto Android 10. */
    private const val CHROME_PACKAGE = "com.android.chrome"

    override fun applyPolicy(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        enable: Boolean
    ) {
        // Il blocco richiede il device owner.
        if (!dpm.isDeviceOwnerApp(context.packageName)) {
            // The check comes first so a refused call writes nothing to preferences and hides
            // nothing.
            throw PolicyRefusedException(
                R.string.settings_error_policy_needs_owner,
                "Device owner permission is unavailable"
            )
        }
        // Sotto API 26 il provider non si può risolvere: si consente solo lo
        // spegnimento, che riapre eventuali blocchi rimasti.
        if (!WebViewProviderLocator.isSupported()) {
            // Below API 26 turning the block off is still allowed, so blocks left over can be
            // released. Turning it on is refused.
            if (enable) {
                throw PolicyRefusedException(
                    R.string.settings_error_webview_provider_unsupported,
                    "The WebView provider cannot be resolved below API 26"
                )
            }
            releaseBlock(context, dpm, admin)
            return
        }
        if (enable) applyBlock(context, dpm, admin) else releaseBlock(context, dpm, admin)
    }

    /**
     * Nasconde l'attuale provider e, se il sistema ne promuove un altro non
     * ancora bloccato, nasconde anche quello. Se alla fine il provider attivo
     * non è fra quelli bloccati, il blocco viene annullato.
     */
    private fun applyBlock(context: Context, dpm: DevicePolicyManager, admin: ComponentName) {
        val blocked = mutableSetOf<String>()
        for (hop in 0 until MAX_PROVIDER_HOPS) {
            // A null result ends the search. If it happens on the first pass, nothing is hidden
            // and the empty check below throws.
            val provider = WebViewProviderLocator.currentProvider(context) ?: break
            // Seeing a package that is already hidden means the system has not promoted a new
            // provider, so the walk stops instead of hiding the same package again.
            if (provider.packageName in blocked) break

            // Scritto prima dell'hiding: se il processo muore nel mezzo, resta
            // la traccia di un blocco da revocare.
            val toPersist = blocked + provider.packageName
            persistBlocked(context, toPersist)

            AppLogger.i(TAG, "Blocking WebView provider ${provider.packageName}; the system may stop Switch while it applies")
            if (!hide(dpm, admin, provider.packageName)) {
                // The rollback set includes the package that just failed, because it was already
                // written to the record and may be partly applied.
                rollback(context, dpm, admin, toPersist)
                throw PolicyRefusedException(
                    R.string.settings_error_webview_provider_refused,
                    "The system refused to block WebView provider ${provider.packageName}"
                )
            }
            blocked += provider.packageName
        }

        if (blocked.isEmpty()) {
            throw PolicyRefusedException(
                R.string.settings_error_webview_provider_unknown,
                "No WebView provider could be resolved on this device"
            )
        }

        // The loop hides at most MAX_PROVIDER_HOPS providers. For example, A is hidden, B is
        // promoted and hidden, then B comes back and the walk stops. That settles on B, which is
        // in the set. If a fifth provider is promoted after four hops, it is not in the set and
        // the whole block is undone.
        val settled = WebViewProviderLocator.currentProvider(context)
        if (settled != null && settled.packageName !in blocked) {
            rollback(context, dpm, admin, blocked)
            throw PolicyRefusedException(
                R.string.settings_error_webview_provider_switched,
                "The device promoted ${settled.packageName} after the block"
            )
        }
        persistBlocked(context, blocked)
        AppLogger.i(TAG, "WebView provider block applied to ${blocked.joinToString()}")
    }

    /**
     * Rimuove l'hiding da tutto ciò che lo ha ricevuto: i package registrati,
     * l'attuale provider se nascosto e i provider noti rimasti nascosti senza
     * traccia.
     */
    private fun releaseBlock(context: Context, dpm: DevicePolicyManager, admin: ComponentName) {
        // This is the union of the record, the current provider if hidden, and unrecorded known
        // providers. The last part is empty whenever the record is not empty.
        val blocked = storedBlockedProviders(context) +
            listOfNotNull(hiddenCurrentProvider(context, dpm, admin)) +
            strandedProviders(context, dpm, admin)
        val stillHidden = unhide(context, dpm, admin, blocked)

        if (stillHidden.isEmpty()) {
            AppLogger.i(TAG, "WebView provider block released for ${blocked.joinToString()}")
        } else {
            // Si tiene la traccia: la prossima disattivazione ritenterà.
            persistBlocked(context, stillHidden)
            AppLogger.w(TAG, "WebView provider still hidden after the release: ${stillHidden.joinToString()}")
        }
    }

    /**
     * Rende di nuovo visibili i package.
     *
     * @return i package che restano nascosti.
     */
private fun unhide(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        packageNames: Set<String>
    ): Set<String> {
        // Il registro si aggiorna prima di mostrare i package.
        persistReleased(context, packageNames)
        // persistReleased has already emptied the whole preference record, not only these
        // packages. Callers that need to keep the leftovers must write them again.
        packageNames.forEach { packageName ->
            runCatching { dpm.setApplicationHidden(admin, packageName, false) }
                .onFailure { AppLogger.w(TAG, "Could not release $packageName: ${it.message}") }
        }
        // Failures from setApplicationHidden are only logged, so the real state is read back. The
        // linked set keeps the input order.
        return packageNames.filterTo(linkedSetOf()) { isHidden(dpm, admin, it) }
    }

    /**
     * I provider noti ancora nascosti senza che ne resti traccia nel
     * registro, esclusi quelli che figurano fra le app bloccate.
     *
     * Vuoto se il registro contiene già dei provider o se le app bloccate
     * non si possono leggere.
     */
    fun strandedProviders(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName
    ): Set<String> {
        // A non-empty record takes precedence. Only when it is empty are hidden known providers
        // treated as stranded.
        if (storedBlockedProviders(context).isNotEmpty()) return emptySet()
        // If the blocked apps cannot be read, nothing counts as stranded, so no package is shown
        // without knowing whether it was blocked on purpose.
        val rejected = runCatching {
            runBlocking { entryPoint(context).settingsRepository().getBlockedAppPackages() }
        }.getOrNull() ?: return emptySet()
        // Known providers listed among the blocked apps stay hidden. Only those hidden with no
        // trace anywhere are returned.
        return knownProviderPackages()
            .filterNot(rejected::contains)
            .filterTo(linkedSetOf()) { isHidden(dpm, admin, it) }
    }

    /**
     * Riapre i provider rimasti nascosti senza una traccia da cui partire.
     *
     * @return i package riaperti.
     */
    fun releaseStranded(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName
    ): Set<String> {
        val stranded = strandedProviders(context, dpm, admin)
        if (stranded.isEmpty()) return emptySet()

        val stillHidden = unhide(context, dpm, admin, stranded)
        if (stillHidden.isNotEmpty()) {
            AppLogger.w(
                TAG,
                "Could not show the stranded WebView provider ${stillHidden.joinToString()}"
            )
        }
        // This gives the packages actually reopened. For example, with {A, B} stranded and B still
        // hidden, it returns {A}.
        return stranded - stillHidden
    }

    /** I package WebView noti; sotto Android 10 anche Chrome. */
    private fun knownProviderPackages(): Set<String> = buildSet {
        addAll(KNOWN_WEBVIEW_PACKAGES)
        // Chrome is counted as a provider only below API 29 (Q).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) add(CHROME_PACKAGE)
    }

    override fun isPolicyActive(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName
    ): Boolean {
        val blocked = storedBlockedProviders(context)
        // With no record, the policy counts as active when the current provider is hidden, such as
        // after a lost record. The check above keeps all() from returning true on an empty set.
        if (blocked.isEmpty()) return hiddenCurrentProvider(context, dpm, admin) != null
        return blocked.all { isHidden(dpm, admin, it) }
    }

    /** Il package dell'attuale provider, se è nascosto. */
    private fun hiddenCurrentProvider(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName
    ): String? {
        val packageName = WebViewProviderLocator.currentProvider(context)?.packageName
        return packageName?.takeIf { isHidden(dpm, admin, it) }
    }

    /** Il provider WebView attivo, se risolvibile. */
    fun currentProvider(context: Context): WebViewProvider? =
        WebViewProviderLocator.currentProvider(context)

    /**
     * Nasconde il package e verifica subito che risulti nascosto.
     */
    private fun hide(
        dpm: DevicePolicyManager,
        admin: ComponentName,
        packageName: String
    ): Boolean {
        runCatching { dpm.setApplicationHidden(admin, packageName, true) }
            .onFailure { AppLogger.w(TAG, "Could not block $packageName: ${it.message}") }
        // The result comes from reading the state back, not from the call, whose exceptions are
        // swallowed above.
        return isHidden(dpm, admin, packageName)
    }

    private fun rollback(
        context: Context,
        dpm: DevicePolicyManager,
        admin: ComponentName,
        hidden: Set<String>
    ) {
        val stillHidden = unhide(context, dpm, admin, hidden)
        if (stillHidden.isNotEmpty()) {
            AppLogger.w(TAG, "Rollback left ${stillHidden.joinToString()} hidden")
        }
    }

    /**
     * Un errore di `isApplicationHidden` vale come package non nascosto.
     */
    private fun isHidden(
        dpm: DevicePolicyManager,
        admin: ComponentName,
        packageName: String
    ): Boolean = runCatching { dpm.isApplicationHidden(admin, packageName) }.getOrDefault(false)

    private fun storedBlockedProviders(context: Context): Set<String> =
        runCatching { entryPoint(context).preferencesManager().loadStringSet(BLOCKED_WEBVIEW_PROVIDERS_KEY, emptySet()) }
            .getOrDefault(emptySet())

    /**
     * Salva i package nel registro delle preferenze e li aggiunge alle app
     * bloccate del repository.
     */
    private fun persistBlocked(context: Context, packageNames: Set<String>) {
        runCatching {
            val entryPoint = entryPoint(context)
            entryPoint.preferencesManager().saveStringSet(
                BLOCKED_WEBVIEW_PROVIDERS_KEY,
                packageNames
            )
            val repository = entryPoint.settingsRepository()
            // runBlocking blocks the calling thread until the repository call completes.
            runBlocking {
                // The record is overwritten, but blocked apps are merged as a set union, so other
                // blocked packages stay and duplicates collapse.
                repository.setBlockedAppPackages(repository.getBlockedAppPackages() + packageNames)
            }
        }.onFailure { AppLogger.w(TAG, "Could not record the block: ${it.message}") }
    }

    /**
     * Svuota il registro delle preferenze e toglie i package dalle app
     * bloccate del repository.
     */
    private fun persistReleased(context: Context, packageNames: Set<String>) {
        runCatching {
            val entryPoint = entryPoint(context)
            entryPoint.preferencesManager().saveStringSet(
                BLOCKED_WEBVIEW_PROVIDERS_KEY,
                emptySet()
            )
            val repository = entryPoint.settingsRepository()
            runBlocking {
                repository.setBlockedAppPackages(repository.getBlockedAppPackages() - packageNames)
            }
        }.onFailure { AppLogger.w(TAG, "Could not clear the block record: ${it.message}") }
    }

    /**
     * The application context is used, so any Context passed in can reach the singleton entry
     * point.
     */
    private fun entryPoint(context: Context): BlockWebViewProviderEntryPoint =
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            BlockWebViewProviderEntryPoint::class.java
        )

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface BlockWebViewProviderEntryPoint {
        fun preferencesManager(): PreferencesManager
        fun settingsRepository(): SettingsRepository
    }
}
