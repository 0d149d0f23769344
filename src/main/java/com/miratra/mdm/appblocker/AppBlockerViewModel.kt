/*
 * Runs the app-selection screen from one state flow. init checks the settings lock and the
 * password, and either a live grant or an accepted password leads to loadAllData. Selection events
 * only edit the pending sets and recompute the displayed list through updateDisplayed. Save,
 * unblock, unsuspend and uninstall first re-check access with ensureAccess. They then apply
 * changes on the IO dispatcher through DevicePolicyManager, the settings repository, the enforcer
 * and the restriction coordinator, and reload. The pending sets are compared with the saved ones
 * only when a change is applied.
 */
package com.miratra.mdm.appblocker

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.schedule.AppRestrictionCoordinator
import com.miratra.mdm.data.db.BlockedAppCache
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.ministore.domain.MiniStoreAccessGate
import com.miratra.mdm.ministore.install.MiniStorePackageOperator
import com.miratra.mdm.ministore.inventory.RemovablePackagePolicy
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Blocks (hides), suspends and uninstalls apps behind the admin password. Nothing here declares
 * top-level symbols: the file's JVM class name belongs to AppBlockerViewModelKt.kt.
 */
@HiltViewModel
class AppBlockerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val dpm: DevicePolicyManager,
    private val passwordManager: PasswordManager,
    private val accessGate: MiniStoreAccessGate,
    internal val packageOperator: MiniStorePackageOperator,
    private val restrictionCoordinator: AppRestrictionCoordinator,
    private val blockedAppEnforcer: BlockedAppEnforcer,
) : ViewModel() {

    /** What [liftBlockForRemoval] took off a package, so [restoreBlockAfterRemoval] can put it back. */
    internal class LiftedBlock(val hidden: Boolean, val suspended: Boolean)

    /**
     * Internal rather than private so functions outside the class that take this view model as an
     * argument can update the state; the UI reads only uiState.
     */
    internal val _uiState = MutableStateFlow(AppBlockerUiState())
    val uiState: StateFlow<AppBlockerUiState> = _uiState.asStateFlow()

    /**
     * Lazy, so the name is built on the first DevicePolicyManager call; every hide, unhide and
     * suspend call passes it as the admin.
     */
    private val admin: ComponentName by lazy { MiraTraDeviceAdminReceiver.getComponentName(context) }

    init {
        // Runs once per view model instance, so the lock and password are checked when the
        // screen's view model is created.
        checkAccess()
    }

    fun onEvent(event: AppBlockerEvent) {
        when (event) {
            is AppBlockerEvent.OnSearchQueryChanged -> updateDisplayed { it.copy(searchQuery = event.query) }
            is AppBlockerEvent.OnFilterChanged -> updateDisplayed { it.copy(currentFilter = event.newFilter) }
            is AppBlockerEvent.OnStatusFilterChanged -> updateDisplayed { it.copy(statusFilter = event.filter) }
            is AppBlockerEvent.OnAppSelectionChanged -> updateDisplayed { state ->
                state.copy(
                    blockedApps = state.blockedApps.with(event.packageName, event.isBlocked),
                    installedApps = state.installedApps.map {
                        // Keeps the row's flag in step with the set, because the BLOCKED status
                        // filter reads app.isBlocked rather than blockedApps.
                        if (it.packageName == event.packageName) it.copy(isBlocked = event.isBlocked) else it
                    }
                )
            }
            is AppBlockerEvent.OnAppSuspensionChanged -> updateDisplayed { state ->
                state.copy(
                    suspendedApps = state.suspendedApps.with(event.packageName, event.isSuspended),
                    installedApps = state.installedApps.map {
                        // Same as the blocked case, for the SUSPENDED status filter, which reads
                        // app.isSuspended.
                        if (it.packageName == event.packageName) it.copy(isSuspended = event.isSuspended) else it
                    }
                )
            }
            is AppBlockerEvent.OnAddPackageManually -> addPackageManually(event.packageName.trim())
            // Choices made by the events above stay in the state only; this is where the blocked
            // and suspended sets reach the device.
            AppBlockerEvent.OnSaveRequest -> save()
            is AppBlockerEvent.OnSubmitPassword -> submitPassword(event.password)
            AppBlockerEvent.OnDismissPasswordPrompt ->
                _uiState.update { it.copy(showPasswordPrompt = false, passwordError = null) }
            AppBlockerEvent.OnDismissCriticalAppsWarning ->
                _uiState.update { it.copy(criticalApps = emptyList(), criticalAccessActive = false) }
            AppBlockerEvent.OnClearMessage ->
                _uiState.update { it.copy(showSaved = false, errorMessage = null, toastMessage = null) }
            is AppBlockerEvent.OnToggleUnblockSelection -> _uiState.update {
                // toggle adds a name that is absent and removes one that is present: for example,
                // {a} toggled with b gives {a, b}, and toggled with a gives {}.
                it.copy(selectionForUnblock = it.selectionForUnblock.toggle(event.packageName))
            }
            AppBlockerEvent.OnUnblockSelectedRequest -> unblockSelected()
            is AppBlockerEvent.OnToggleUnsuspendSelection -> _uiState.update {
                it.copy(selectionForUnsuspend = it.selectionForUnsuspend.toggle(event.packageName))
            }
            AppBlockerEvent.OnUnsuspendSelectedRequest -> unsuspendSelected()
            is AppBlockerEvent.OnRequestUninstall -> _uiState.update { it.copy(pendingUninstall = event.app) }
            AppBlockerEvent.OnCancelUninstall -> _uiState.update { it.copy(pendingUninstall = null) }
            AppBlockerEvent.OnConfirmUninstall -> confirmUninstall()
        }
    }

    private fun checkAccess() {
        // Ends in one of three states: locked (no prompt and no data), unlocked and loading, or
        // asking for the password.
        viewModelScope.launch {
            // A locked area without the app-management exemption stays closed, password or not.
            if (settingsRepository.isSettingsLocked() &&
                !settingsRepository.isExemptWhenLocked(LockExemption.APP_MANAGEMENT)
            ) {
                _uiState.update { it.copy(isLocked = true, isUnlocked = false, isLoading = false) }
                return@launch
            }
            // A live grant, or no password at all, opens the screen without asking.
            val authorized = accessGate.isPrivileged() || !passwordManager.isPasswordSet()
            _uiState.update {
                // isLoading stays true only when loadAllData follows. Example: with a password set
                // and no live grant, authorized is false, so the prompt shows and nothing loads
                // until submitPassword accepts.
                it.copy(isUnlocked = authorized, showPasswordPrompt = !authorized, isLoading = authorized)
            }
            if (authorized) loadAllData()
        }
    }

    private fun submitPassword(password: String) {
        // A second submit while the first is still being checked is ignored.
        if (_uiState.value.isAuthenticating) return
        viewModelScope.launch {
            _uiState.update { it.copy(isAuthenticating = true, passwordError = null) }
            // Verification runs on Dispatchers.Default, so the check stays off the main thread.
            val accepted = withContext(Dispatchers.Default) { passwordManager.verifyPassword(password) }
            if (accepted) {
                // ensureAccess later tests accessGate.isPrivileged rather than the password, so
                // later changes in this session rely on this grant.
                accessGate.grant()
                _uiState.update {
                    it.copy(isUnlocked = true, showPasswordPrompt = false, isAuthenticating = false, passwordError = null)
                }
                loadAllData()
            } else {
                _uiState.update {
                    it.copy(
                        isAuthenticating = false,
                        passwordError = context.getString(R.string.dialog_error_wrong_password)
                    )
                }
            }
        }
    }

    /**
     * Access is checked again before every change: the lock or the grant may have changed since the
     * screen opened. Losing it relocks the screen and asks for the password.
     */
    private suspend fun ensureAccess(): Boolean {
        // Same rule as checkAccess: the area must be reachable, and then either a grant is live or
        // no password is set.
        val allowed = settingsRepository.isAreaReachable(LockExemption.APP_MANAGEMENT) &&
            (accessGate.isPrivileged() || !passwordManager.isPasswordSet())
        if (!allowed) {
            // isSaving is reset too, so the flag stays false on every path where a change is
            // refused.
            _uiState.update { it.copy(isUnlocked = false, showPasswordPrompt = true, isSaving = false) }
        }
        return allowed
    }

    /**
     * Reads every installed app (hidden ones too), the saved blocked and suspended sets and the
     * launcher packages; blocked packages the package manager no longer lists come from the cache.
     */
    internal fun loadAllData() {
        viewModelScope.launch {
            // Every save ends with this reload, and the state's lists are replaced only once all
            // the reads have finished.
            _uiState.update { it.copy(isLoading = true) }
            val blocked = settingsRepository.getBlockedAppPackages()
            val suspended = settingsRepository.getSuspendedAppPackages()
            val cached = settingsRepository.getCachedBlockedApps()
            val useCheckbox = settingsRepository.useCheckbox()
            // Package manager queries and decoding of cached icon files run on the IO dispatcher.
            val apps = withContext(Dispatchers.IO) {
                val pm = context.packageManager
                val loaded = loadInstalledApps(
                    this, installedApplications(pm), pm, blocked, RemovablePackagePolicy.launcherPackages(pm), suspended
                )
                val listed = loaded.mapTo(HashSet()) { it.packageName }
                // Blocked packages the package manager does not list, except this app's own,
                // become placeholder rows. They use the cached name and icon when present,
                // otherwise the package name and the default icon. Example: blocked {a, b} and
                // listed {a} give one row for b, marked not installed and not removable.
                val missing = (blocked - listed - context.packageName).map { packageName ->
                    val entry = cached.firstOrNull { it.packageName == packageName }
                    AppInfo(
                        appName = entry?.appName ?: packageName,
                        packageName = packageName,
                        icon = entry?.let { Drawable.createFromPath(it.iconPath) } ?: pm.defaultActivityIcon,
                        isBlocked = true,
                        isSystemApp = false,
                        isLauncherApp = false,
                        isSuspended = packageName in suspended,
                        isInstalled = false,
                        canUninstall = false
                    )
                }
                (loaded + missing).sortedBy { it.appName.lowercase(Locale.ROOT) }
            }
            // Passing through updateDisplayed rebuilds the filtered list. blockedApps and
            // suspendedApps are reset to the saved sets, which discards any unsaved choices.
            updateDisplayed {
                it.copy(
                    installedApps = apps,
                    blockedApps = blocked,
                    suspendedApps = suspended,
                    useCheckbox = useCheckbox,
                    isLoading = false
                )
            }
        }
    }

    private fun installedApplications(pm: PackageManager): List<ApplicationInfo> {
        // Hidden apps count as uninstalled for the user; this flag keeps them in the list.
        val flags = PackageManager.MATCH_UNINSTALLED_PACKAGES
        // From Android 13 the flags are passed as ApplicationInfoFlags; older versions take the
        // int form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getInstalledApplications(PackageManager.ApplicationInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            pm.getInstalledApplications(flags)
        }
    }

    private fun addPackageManually(packageName: String) {
        // The name arrives trimmed, so a blank entry does nothing.
        if (packageName.isEmpty()) return
        updateDisplayed { state ->
            val known = state.installedApps.any { it.packageName == packageName }
            // A name the device doesn't know is kept as not installed; the enforcer hides it once it
            // is.
            val apps = if (known) {
                // A package already listed is only marked blocked, so no duplicate row appears.
                state.installedApps.map { if (it.packageName == packageName) it.copy(isBlocked = true) else it }
            } else {
                (state.installedApps + AppInfo(
                    appName = packageName,
                    packageName = packageName,
                    icon = context.packageManager.defaultActivityIcon,
                    isBlocked = true,
                    isSystemApp = false,
                    isLauncherApp = false,
                    isInstalled = false,
                    canUninstall = false
                )).sortedBy { it.appName.lowercase(Locale.ROOT) }
            }
            // Adding a name that is already in blockedApps leaves the set unchanged.
            state.copy(installedApps = apps, blockedApps = state.blockedApps + packageName)
        }
    }

    /**
     * Saves the chosen blocked and suspended sets: newly blocked apps are hidden and cached, apps
     * taken off the list are shown again, and the suspended set goes to the restriction coordinator.
     * Critical system packages are refused with a warning.
     */
    private fun save() {
        // Ignores a second save request while one is running.
        if (_uiState.value.isSaving) return
        viewModelScope.launch {
            if (!ensureAccess()) return@launch
            _uiState.update { it.copy(isSaving = true) }
            // A snapshot of the pending choices. The reload at the end replaces the sets with what
            // was actually saved.
            val state = _uiState.value
            // Critical packages are refused from both sets; only those that have a row in
            // installedApps are passed on for the warning.
            val critical = (state.blockedApps + state.suspendedApps).intersect(CriticalSystemPackages.ALL)
            if (critical.isNotEmpty()) {
                updateCriticalAppsState(this@AppBlockerViewModel, state.installedApps.filter { it.packageName in critical })
            }
            // This app's own package is taken out of both sets, so the app can't block or suspend
            // itself.
            val wantedBlocked = state.blockedApps - critical - context.packageName
            val wantedSuspended = state.suspendedApps - critical - context.packageName
            val savedBlocked = settingsRepository.getBlockedAppPackages()
            // Only the difference from the saved set is acted on. Example: saved {a, b} and wanted
            // {b, c} give added {c}, which is hidden and cached, and removed {a}, which is shown
            // again and uncached.
            val added = wantedBlocked - savedBlocked
            val removed = savedBlocked - wantedBlocked
            val failed = mutableSetOf<String>()
            withContext(Dispatchers.IO) {
                // Showing apps again needs device owner. Without it, removed packages still leave
                // the saved list and are not reported as failed.
                if (removed.isNotEmpty() && dpm.isDeviceOwnerApp(context.packageName)) {
                    // Only installed packages are unhidden; unhide counts the rest as done.
                    val installed = state.installedApps.filter { it.isInstalled }.mapTo(HashSet()) { it.packageName }
                    removed.filterTo(failed) { !unhide(it, installed) }
                }
                // Saved before enforcing, so a package the enforcer can't hide yet stays listed.
                settingsRepository.setBlockedAppPackages(wantedBlocked)
                // Removed packages are uncached even when showing them failed; they appear in the
                // error message instead.
                settingsRepository.removeAppsFromCache(removed.toList())
                // Only installed rows are cached; placeholder rows hold only the default icon.
                state.installedApps.filter { it.packageName in added && it.isInstalled }.forEach { cache(it) }
                // The enforcer's failures to hide are added to the same failure set.
                failed += blockedAppEnforcer.enforce(added).failedToBlock
                // The coordinator is called only when the suspended set differs from the saved
                // one.
                if (wantedSuspended != settingsRepository.getSuspendedAppPackages()) {
                    val result = restrictionCoordinator.replaceManualSuspended(wantedSuspended)
                    failed += result.failedToSuspend + result.failedToUnsuspend
                }
            }
            // showSaved is set only when nothing failed; otherwise the failed package names follow
            // the error prefix.
            _uiState.update {
                it.copy(
                    isSaving = false,
                    showSaved = failed.isEmpty(),
                    errorMessage = if (failed.isEmpty()) null else "לא ניתן היה להחיל על: " + failed.joinToString()
                )
            }
            // The reload shows what the device and the repository now hold.
            loadAllData()
        }
    }

    /** Shows [packageName] again; true when it is not left hidden. */
    private fun unhide(packageName: String, installed: Set<String>): Boolean =
        packageName !in installed || runCatching {
            // A package that is not installed counts as done without any call. An installed one
            // counts as done if the call reports success or if it is no longer hidden; any
            // exception counts as a failure.
            dpm.setApplicationHidden(admin, packageName, false) || !dpm.isApplicationHidden(admin, packageName)
        }.getOrDefault(false)

    /** Keeps the app's name and icon, for when the hidden app can't be read. */
    private suspend fun cache(app: AppInfo) {
        // Icons are saved as <package>.png under filesDir/blocked_app_icons. On any failure a
        // warning is logged and the name is still cached, without an icon file.
        val iconPath = runCatching {
            // mkdirs creates the folder the first time an icon is saved.
            val file = File(File(context.filesDir, ICON_DIR).apply { mkdirs() }, app.packageName + ".png")
            // For PNG the quality argument is ignored, because the format is lossless.
            file.outputStream().use { app.icon.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.path
        }.getOrElse {
            Log.w(TAG, "Could not save the icon of ${app.packageName}: ${it.message}")
            ""
        }
        settingsRepository.cacheBlockedApp(BlockedAppCache(app.packageName, app.appName, iconPath))
    }

    private fun unblockSelected() {
        // The selection is read before launching, so an empty selection starts nothing.
        val selection = _uiState.value.selectionForUnblock
        if (selection.isEmpty()) return
        viewModelScope.launch {
            if (!ensureAccess()) return@launch
            val installed = _uiState.value.installedApps.filter { it.isInstalled }.mapTo(HashSet()) { it.packageName }
            val failed = mutableSetOf<String>()
            withContext(Dispatchers.IO) {
                // Without device owner nothing is unhidden, so every selected package counts as
                // done.
                if (dpm.isDeviceOwnerApp(context.packageName)) {
                    selection.filterTo(failed) { !unhide(it, installed) }
                }
                // Only packages that were shown again leave the saved set and the cache; failed
                // ones stay blocked. Example: selection {a, b} where a fails removes only b.
                val done = selection - failed
                settingsRepository.setBlockedAppPackages(settingsRepository.getBlockedAppPackages() - done)
                settingsRepository.removeAppsFromCache(done.toList())
            }
            _uiState.update {
                it.copy(
                    selectionForUnblock = emptySet(),
                    showSaved = failed.isEmpty(),
                    errorMessage = if (failed.isEmpty()) null else "לא ניתן היה להחיל על: " + failed.joinToString()
                )
            }
            clearBlockedAppsState(this@AppBlockerViewModel)
        }
    }

    private fun unsuspendSelected() {
        val selection = _uiState.value.selectionForUnsuspend
        if (selection.isEmpty()) return
        viewModelScope.launch {
            if (!ensureAccess()) return@launch
            // The manual set becomes the saved set minus the selection: for example, saved {a, b,
            // c} with selection {b} gives {a, c}.
            val result = restrictionCoordinator.replaceManualSuspended(settingsRepository.getSuspendedAppPackages() - selection)
            _uiState.update {
                it.copy(
                    selectionForUnsuspend = emptySet(),
                    showSaved = result.isSuccess,
                    errorMessage = if (result.isSuccess) null else "לא ניתן היה להחיל על: " + result.failedToUnsuspend.joinToString()
                )
            }
            clearSuspendedAppsState(this@AppBlockerViewModel)
        }
    }

    private fun confirmUninstall() {
        val app = _uiState.value.pendingUninstall ?: return
        // pendingUninstall is cleared before the access check, so the dialog closes even if access
        // was lost.
        _uiState.update { it.copy(pendingUninstall = null) }
        viewModelScope.launch {
            if (!ensureAccess()) return@launch
            runUninstall(app)
        }
    }

    /** Shows and unsuspends [packageName] so it can be removed; null when it was neither hidden nor suspended. */
    internal fun liftBlockForRemoval(packageName: String): LiftedBlock? {
        // Without device owner nothing can be lifted, so null is returned.
        if (!dpm.isDeviceOwnerApp(context.packageName)) return null
        val hidden = runCatching {
            // true only when the package was hidden and showing it succeeded; any exception counts
            // as not lifted.
            dpm.isApplicationHidden(admin, packageName) && dpm.setApplicationHidden(admin, packageName, false)
        }.getOrDefault(false)
        // Package suspension exists from API 24.
        val suspended = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && runCatching {
            // setPackagesSuspended returns the packages it could not change, so an empty result
            // means the suspension was lifted.
            dpm.isPackageSuspended(admin, packageName) &&
                dpm.setPackagesSuspended(admin, arrayOf(packageName), false).isEmpty()
        }.getOrDefault(false)
        // null means there is nothing to restore. Example: a package that is only suspended, on an
        // API 23 device, where suspension is not checked.
        return if (hidden || suspended) LiftedBlock(hidden, suspended) else null
    }

    /** Puts back what [liftBlockForRemoval] took off a package that is still installed. */
    internal fun restoreBlockAfterRemoval(packageName: String, state: LiftedBlock) {
        // Only what was actually lifted is put back; failures are logged, not thrown.
        if (state.hidden) {
            runCatching { dpm.setApplicationHidden(admin, packageName, true) }
                .onFailure { Log.w(TAG, "Could not hide $packageName again: ${it.message}") }
        }
        if (state.suspended && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            runCatching { dpm.setPackagesSuspended(admin, arrayOf(packageName), true) }
                .onFailure { Log.w(TAG, "Could not suspend $packageName again: ${it.message}") }
        }
    }

    /**
     * Passes straight through to the repository for callers outside the class.
     */
    internal suspend fun removeAppsFromCache(packageNames: List<String>) =
        settingsRepository.removeAppsFromCache(packageNames)

    /** Applies [change] and recomputes the displayed list from the type, status and search filters. */
    private fun updateDisplayed(change: (AppBlockerUiState) -> AppBlockerUiState) {
        // The change and the filtering happen in one update, so the displayed list is always built
        // from the state it belongs to.
        _uiState.update { old ->
            val state = change(old)
            // Query and names are lowercased with the root locale, so matching ignores case.
            // Example: the query " Chrome" matches the package com.android.chrome.
            val query = state.searchQuery.trim().lowercase(Locale.ROOT)
            state.copy(
                displayedAppsForSelection = state.installedApps.filter { app ->
                    val status = when (state.statusFilter) {
                        // The type filter narrows only the full list; blocked and suspended apps are
                        // all listed under their own status.
                        AppStatusFilter.ALL -> when (state.currentFilter) {
                            AppFilterType.USER_ONLY -> !app.isSystemApp
                            // Hides only the critical packages, whether or not they are system
                            // apps.
                            AppFilterType.ALL_EXCEPT_CORE -> app.packageName !in CriticalSystemPackages.ALL
                            AppFilterType.LAUNCHER_ONLY -> app.isLauncherApp
                            AppFilterType.ALL -> true
                        }
                        AppStatusFilter.BLOCKED -> app.isBlocked
                        AppStatusFilter.SUSPENDED -> app.isSuspended
                    }
                    // An empty query keeps every row that passed the status filter.
                    status && (query.isEmpty() ||
                        app.appName.lowercase(Locale.ROOT).contains(query) ||
                        app.packageName.lowercase(Locale.ROOT).contains(query))
                }
            )
        }
    }

    /**
     * Adds or removes the name depending on the flag; toggle calls it with the opposite of the
     * name's current membership.
     */
    private fun Set<String>.with(packageName: String, present: Boolean) =
        if (present) this + packageName else this - packageName

    private fun Set<String>.toggle(packageName: String) = with(packageName, packageName !in this)

    private companion object {
        const val TAG = "AppBlockerViewModel"
        const val ICON_DIR = "blocked_app_icons"
    }
}
