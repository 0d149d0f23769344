/*
 * Holds the mini store's screen state in one MutableStateFlow and drives it from UI calls, from
 * the update runner's state and event streams, and from the repository. Entry, blacklist mode and
 * reinstall all pass through requestPassword with their own purpose, and onPasswordAccepted
 * decides what an accepted password unlocks. refresh loads the installed-app overview on the IO
 * dispatcher and cancels any load still running. Update actions turn apps into UpdateJob values
 * through toUpdateJob and submit them to the runner. Sensitive and signature-mismatch cases wait
 * in the state as pending entries until the user picks an action.
 */
package com.miratra.mdm.ministore.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.ministore.data.ManagedInstalledApp
import com.miratra.mdm.ministore.data.MiniStoreRepository
import com.miratra.mdm.ministore.data.UpdateCandidate
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner
import com.miratra.mdm.ministore.install.UpdateJob
import com.miratra.mdm.ministore.inventory.RemovablePackagePolicy
import com.miratra.mdm.ministore.play.DeviceGoogleAccounts
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.security.PasswordManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class MiniStoreViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    private val repository: MiniStoreRepository,
    val passwordManager: PasswordManager,
    val updateRunner: MiniStoreUpdateRunner,
    private val accountSession: PlayAccountSession,
    private val accessGate: MiniStoreAccessGate,
    private val deviceAccounts: DeviceGoogleAccounts,
) : ViewModel() {

    /** Written by the runner collectors and [UpdateJobLauncher] as well. */
    internal val _uiState = MutableStateFlow(MiniStoreUiState())
    /**
     * Read-only view for the UI. Every write goes through _uiState.update, which retries its copy
     * if another writer changed the value in between, so concurrent writers do not drop each
     * other's fields.
     */
    val uiState: StateFlow<MiniStoreUiState> = _uiState.asStateFlow()

    /**
     * The running refresh, kept so that a newer refresh can cancel it. It is null before the first
     * refresh.
     */
    private var refreshJob: Job? = null

    /**
     * Both runner collectors start before the entry check, so runner progress reaches the state
     * even while the store is still gated.
     */
    init {
        viewModelScope.launch {
            updateRunner.state.collect(UpdateRunnerStateCollector(this@MiniStoreViewModel, Ref.BooleanRef()))
        }
        viewModelScope.launch {
            updateRunner.events.collect(UpdateRunnerEventCollector(this@MiniStoreViewModel))
        }
        // The gate runs at once. No apps load until onPasswordAccepted sets accessGranted for
        // ENTRY.
        requestPassword(MiniStorePasswordPurpose.ENTRY)
    }

    /**
     * A store the settings lock closed stays closed. A live grant of [accessGate], or no admin
     * password at all, lets [purpose] through at once; otherwise the prompt opens.
     */
    private fun requestPassword(purpose: MiniStorePasswordPurpose) {
        viewModelScope.launch {
            // Only the ENTRY purpose checks reachability. When the store is unreachable, the state
            // is marked locked and neither the prompt nor a grant follows, so accessGranted stays
            // false and refresh does nothing.
            if (purpose == MiniStorePasswordPurpose.ENTRY && !repository.isStoreReachable()) {
                _uiState.update { it.copy(isLocked = true) }
            } else if (accessGate.isPrivileged() || !passwordManager.isPasswordSet()) {
                onPasswordAccepted(purpose)
            } else {
                // Setting passwordPurpose opens the prompt, and submitPassword later reads this
                // purpose back. Any error from an earlier try is cleared.
                _uiState.update { it.copy(passwordPurpose = purpose, passwordError = null) }
            }
        }
    }

    fun submitPassword(password: String) {
        // Without an open prompt there is nothing to verify. A second submit while a verification
        // is still running is ignored.
        val purpose = _uiState.value.passwordPurpose ?: return
        if (_uiState.value.isVerifyingPassword) return
        viewModelScope.launch {
            _uiState.update { it.copy(isVerifyingPassword = true, passwordError = null) }
            // Verification runs on the Default dispatcher, off the main thread.
            val accepted = withContext(Dispatchers.Default) {
                PasswordVerifier(this@MiniStoreViewModel, password).verify()
            }
            // A wrong password leaves passwordPurpose set, so the prompt stays open for another
            // try.
            if (!accepted) {
                _uiState.update {
                    it.copy(
                        isVerifyingPassword = false,
                        passwordError = context.getString(R.string.dialog_error_wrong_password)
                    )
                }
                return@launch
            }
            // The grant is recorded before the purpose is acted on. While it lasts, a later
            // requestPassword passes through accessGate.isPrivileged without prompting.
            accessGate.grant()
            _uiState.update { it.copy(isVerifyingPassword = false, passwordPurpose = null, passwordError = null) }
            onPasswordAccepted(purpose)
        }
    }

    /** Closes the prompt; the screen leaves the store when the entry prompt is dismissed. */
    fun dismissPasswordPrompt() {
        _uiState.update { it.copy(passwordPurpose = null, passwordError = null) }
    }

    private fun onPasswordAccepted(purpose: MiniStorePasswordPurpose) {
        when (purpose) {
            MiniStorePasswordPurpose.ENTRY -> {
                _uiState.update { it.copy(accessGranted = true) }
                refresh(syncSystem = false)
            }
            // The query is cleared, so blacklist mode opens with the full candidate list.
            MiniStorePasswordPurpose.BLACKLIST -> _uiState.update { it.copy(blacklistMode = true, blacklistQuery = "") }
            // REINSTALL acts on the pendingSignatureMismatch that is still held in the state.
            MiniStorePasswordPurpose.REINSTALL -> submitReinstall()
        }
    }

    /**
     * Checks the installed apps again. [syncSystem] marks a refresh after the runner changed the
     * installed packages: the list stays on screen while it loads.
     */
    fun refresh(syncSystem: Boolean = false) {
        // Before the entry check has passed there is nothing to load.
        if (!_uiState.value.accessGranted) return
        // Only the newest refresh may write, so the earlier job is cancelled before the new one
        // starts.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // The spinner shows unless this is a sync refresh with apps already listed. For
            // example, syncSystem=true with 12 apps keeps isLoading false, while syncSystem=true
            // on an empty list, or any normal refresh, sets it true.
            _uiState.update { it.copy(isLoading = !syncSystem || it.allApps.isEmpty()) }
            val loaded = withContext(Dispatchers.IO) {
                // A failure from the repository or the account session is caught here and leaves
                // the previous list in the state.
                runCatching {
                    val overview = repository.loadInstalledApps()
                    val blacklist = repository.blacklist()
                    val playConfigured = accountSession.isConfigured()
                    val playAccount = if (playConfigured) accountSession.signedInEmail() else null
                    // A newer refresh cancelled this one while it loaded: its older result is dropped.
                    ensureActive()
                    _uiState.update {
                        it.copy(
                            allApps = overview.apps,
                            selfUpdate = overview.selfUpdate,
                            selfUpdateInfo = overview.selfUpdateInfo,
                            catalogState = overview.catalogState,
                            playState = overview.playState,
                            playConfigured = playConfigured,
                            playAccount = playAccount,
                            blacklist = blacklist
                        )
                    }
                }
            }
            _uiState.update {
                // isLoading ends false. A failure sets message to its text, or to the exception's
                // string when it has no text. A success keeps whatever message was already
                // showing.
                it.copy(isLoading = false, message = loaded.exceptionOrNull()?.let { e -> e.message ?: e.toString() } ?: it.message)
            }
        }
    }

    fun selectCategory(category: MiniStoreCategory) {
        _uiState.update { it.copy(selectedCategory = category) }
    }

    fun setSearchQuery(query: String) {
        _uiState.update { it.copy(searchQuery = query) }
    }

    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    /** The job that updates [app] to [candidate]; this app's own row needs the overview's update info. */
    fun toUpdateJob(app: ManagedInstalledApp, candidate: UpdateCandidate): UpdateJob? {
        // The self row is matched against this app's own package name. Its job needs
        // selfUpdateInfo, and without that no job is made.
        if (app.packageName == context.packageName) {
            val info = _uiState.value.selfUpdateInfo ?: return null
            return UpdateJob.SelfUpdate(app.packageName, app.displayName, info)
        }
        return UpdateJob.Managed(app.packageName, app.displayName, candidate)
    }

    fun update(app: ManagedInstalledApp) {
        // An app with no offered update has nothing to queue.
        val candidate = app.update ?: return
        viewModelScope.launch { UpdateJobLauncher(app, this@MiniStoreViewModel, candidate).launch() }
    }

    /**
     * Queues every offered update that is not queued yet. Apps whose signature no longer matches
     * and install-source-sensitive apps are left out, each with one message.
     */
    fun updateAll() {
        val state = _uiState.value
        // The self row is offered only when it has an update, and packages the runner already
        // holds are left out. For example, A, B and self with B queued leaves A and self.
        val offered = (state.updatableApps + listOfNotNull(state.selfUpdate?.takeIf { it.update != null }))
            .filterNot { it.packageName in state.queuedLabels }
        val mismatched = offered.filter { it.signatureMismatch }
        // Apps whose signature no longer matches are removed before the sensitive split.
        val eligible = offered - mismatched.toSet()
        viewModelScope.launch {
            // The eligible apps are split on the IO dispatcher into install-source-sensitive ones
            // and the rest. Only the rest is queued.
            val (sensitive, rest) = withContext(Dispatchers.IO) { SensitiveSplit(eligible, this@MiniStoreViewModel).split() }
            rest.forEach { app ->
                val job = toUpdateJob(app, app.update ?: return@forEach) ?: return@forEach
                updateRunner.submit(job)
            }
            when {
                // Only one message is shown. If both sensitive and mismatched apps were left out,
                // the install-source message wins, because when stops at its first match.
                sensitive.isNotEmpty() -> showMessage(R.string.mini_store_install_source_bulk_skipped)
                mismatched.isNotEmpty() -> showMessage(R.string.mini_store_signature_mismatch_bulk_skipped)
            }
        }
    }

    fun cancelUpdate(packageName: String) = updateRunner.cancel(packageName)

    fun cancelAllUpdates() = updateRunner.cancelAll()

    /** The installed app now runs the offered version. */
    fun markUpdated(packageName: String) {
        // The candidate's version is applied to the matching row, and its update and mismatch flag
        // are cleared. Other rows, and a matching row with no update, pass through unchanged.
        val updated = { app: ManagedInstalledApp ->
            val candidate = app.update
            if (app.packageName != packageName || candidate == null) app
            else app.copy(
                versionCode = candidate.versionCode,
                versionName = candidate.versionName,
                update = null,
                signatureMismatch = false
            )
        }
        // Both allApps and the self row are mapped, since findApp looks a package up in either.
        _uiState.update { state ->
            state.copy(allApps = state.allApps.map(updated), selfUpdate = state.selfUpdate?.let(updated))
        }
    }

    /** Sends the user to Play's page of the held-back app instead of updating it here. */
    fun openPendingSensitiveInPlay() {
        val pending = _uiState.value.pendingSensitiveUpdate ?: return
        // The pending entry is cleared first, so the dialog closes even if Play cannot be opened.
        _uiState.update { it.copy(pendingSensitiveUpdate = null) }
        // The intent is pinned to the Play Store package. It needs FLAG_ACTIVITY_NEW_TASK because
        // context is the application context, not an activity.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${pending.packageName}"))
            .setPackage(PLAY_STORE_PACKAGE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // startActivity throws when nothing can handle the intent, and that failure becomes a
        // message.
        runCatching { context.startActivity(intent) }
            .onFailure { showMessage(R.string.mini_store_install_source_play_unavailable) }
    }

    fun updatePendingSensitiveAnyway() {
        val pending = _uiState.value.pendingSensitiveUpdate ?: return
        _uiState.update { it.copy(pendingSensitiveUpdate = null) }
        // If a refresh has dropped the app or its update since the dialog opened, nothing is
        // queued.
        val app = findApp(pending.packageName) ?: return
        val job = toUpdateJob(app, app.update ?: return) ?: return
        updateRunner.submit(job)
    }

    fun dismissPendingSensitive() {
        _uiState.update { it.copy(pendingSensitiveUpdate = null) }
    }

    /**
     * Offers to remove [packageName] and install the store's copy fresh. A system app cannot be
     * removed first, and a protected one may not be.
     */
    fun offerReinstall(packageName: String, displayName: String) {
        val pm = context.packageManager
        val pending = when {
            // Removability is checked first, so a protected app gets the protected reason even
            // when it is also a system app. A removable system app gets no reason, and only the
            // last case allows a reinstall.
            !RemovablePackagePolicy.isRemovable(pm, packageName) -> PendingSignatureMismatch(
                packageName, displayName, canReinstall = false,
                blockedReason = context.getString(R.string.mini_store_reinstall_app_protected)
            )
            findApp(packageName)?.isSystem == true -> PendingSignatureMismatch(packageName, displayName, canReinstall = false)
            else -> PendingSignatureMismatch(packageName, displayName, canReinstall = true)
        }
        _uiState.update { it.copy(pendingSignatureMismatch = pending) }
    }

    fun confirmReinstall() {
        // Only a pending entry that allows reinstall reaches the password. Acceptance then runs
        // submitReinstall.
        if (_uiState.value.pendingSignatureMismatch?.canReinstall != true) return
        requestPassword(MiniStorePasswordPurpose.REINSTALL)
    }

    fun dismissSignatureMismatch() {
        _uiState.update { it.copy(pendingSignatureMismatch = null) }
    }

    private fun submitReinstall() {
        val pending = _uiState.value.pendingSignatureMismatch ?: return
        _uiState.update { it.copy(pendingSignatureMismatch = null) }
        // The candidate is read from the current list. If a refresh dropped the update since the
        // dialog opened, the failure message shows instead of a job.
        val candidate = findApp(pending.packageName)?.update
        if (candidate == null) {
            showMessage(R.string.mini_store_signature_mismatch_failed)
            return
        }
        updateRunner.submit(UpdateJob.Reinstall(pending.packageName, pending.displayName, candidate))
    }

    /** Blacklist mode opens behind the password; leaving it needs none. */
    fun toggleBlacklistMode() {
        if (_uiState.value.blacklistMode) {
            _uiState.update { it.copy(blacklistMode = false) }
        } else {
            requestPassword(MiniStorePasswordPurpose.BLACKLIST)
        }
    }

    fun setBlacklistQuery(query: String) {
        _uiState.update { it.copy(blacklistQuery = query) }
    }

    fun setBlacklisted(packageName: String, blacklisted: Boolean) {
        viewModelScope.launch {
            // The blacklist is written and then read back on the IO dispatcher, so the state holds
            // the stored set. Only adding a package shows a message.
            val blacklist = withContext(Dispatchers.IO) {
                repository.setBlacklisted(packageName, blacklisted)
                repository.blacklist()
            }
            _uiState.update { it.copy(blacklist = blacklist) }
            if (blacklisted) showMessage(R.string.mini_store_blacklist_added)
        }
    }

    private fun findApp(packageName: String): ManagedInstalledApp? {
        val state = _uiState.value
        // allApps is searched first, then the separate self row.
        return state.allApps.firstOrNull { it.packageName == packageName }
            ?: state.selfUpdate?.takeIf { it.packageName == packageName }
    }

    private fun showMessage(resourceId: Int) {
        _uiState.update { it.copy(message = context.getString(resourceId)) }
    }

    private companion object {
        /**
         * The package that openPendingSensitiveInPlay pins its market intent to.
         */
        const val PLAY_STORE_PACKAGE = "com.android.vending"
    }
}
