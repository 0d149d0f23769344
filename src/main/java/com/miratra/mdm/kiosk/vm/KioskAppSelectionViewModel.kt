package com.miratra.mdm.kiosk.vm

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.appblocker.schedule.AppScheduleCoordinator
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.kiosk.manager.KioskLockManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * View-model for the kiosk app picker. Discovers launcher-visible apps via [getAllLauncherApps],
 * and discovers everything else — including no-launcher-icon "background" apps — via
 * [getIconlessApps].
 *
 * Toggling an app writes the selected set via [SettingsRepository.setKioskAppPackages] and
 * immediately calls [AppScheduleCoordinator.reconcileAndReschedule] so the change applies
 * right away.
 */
@HiltViewModel
class KioskAppSelectionViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val appScheduleCoordinator: AppScheduleCoordinator,
    private val kioskLockManager: KioskLockManager,
) : ViewModel() {

    private val _uiState = MutableStateFlow(KioskAppSelectionState())
    val uiState: StateFlow<KioskAppSelectionState> = _uiState.asStateFlow()

    // Serializes toggles so each one reads the selection left by the previous one.
    private val toggleMutex = Mutex()

    init {
        loadApps()
    }

    private fun loadApps() {
        viewModelScope.launch {
            // Read once at load; later toggles rely on this value.
            val kioskEnabled = settingsRepository.isKioskModeEnabled()
            val current = settingsRepository.getKioskAppPackages()
            val launcher = getAllLauncherApps()
            // Publish the launcher list first so the picker renders fast;
            // then do the heavier no-icon scan and publish that.
            _uiState.update {
                it.copy(
                    allApps = launcher,
                    selectedPackages = current,
                    isKioskEnabled = kioskEnabled,
                    isLoading = false, // Spinner only needed for the first (launcher) paint.
                )
            }
            // Passing the launcher packages keeps the two lists disjoint; an app with a launcher
            // entry never appears again in the no-icon list.
            val iconless = getIconlessApps(launcherPackages = launcher.map { it.packageName }.toSet())
            _uiState.update { it.copy(iconlessApps = iconless) }
        }
    }

    /**
     * Lists apps with a launcher entry, excluding this app, one entry per package, sorted by
     * name.
     */
    private suspend fun getAllLauncherApps(): List<AppInfo> =
        withContext(Dispatchers.IO) {
            val pm = context.packageManager
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            pm.queryIntentActivities(intent, PackageManager.MATCH_ALL)
                .mapNotNull { resolveInfo ->
                    val appInfo = resolveInfo.activityInfo?.applicationInfo
                    if (appInfo == null || appInfo.packageName == context.packageName) {
                        null
                    } else {
                        AppInfo(
                            appName = appInfo.loadLabel(pm).toString(),
                            packageName = appInfo.packageName,
                            icon = appInfo.loadIcon(pm),
                            isBlocked = false,
                            isSystemApp = false,
                            isLauncherApp = true,
                            isSuspended = false,
                            isInstalled = true,
                        )
                    }
                }
                .distinctBy { it.packageName }
                .sortedBy { it.appName.lowercase() }
        }

    /**
     * Discovers apps the user can't see in a launcher — including no-icon "background" apps — so
     * they are selectable too. Excludes: this app, launcher apps, the default home/launcher apps,
     * never-allowed system components, and apps with no activities.
     */
    private suspend fun getIconlessApps(launcherPackages: Set<String>): List<AppInfo> =
        withContext(Dispatchers.IO) {
            val pm = context.packageManager
            // If the home query throws, nothing is excluded as a home app and the scan continues.
            val homeApps = runCatching {
                pm.queryIntentActivities(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                    PackageManager.MATCH_ALL,
                ).mapNotNull { it.activityInfo?.packageName }.toSet()
            }.getOrDefault(emptySet())

            // A failed lookup yields an empty no-icon list rather than an error.
            val allApps: List<ApplicationInfo> = runCatching {
                pm.getInstalledApplications(0)
            }.getOrDefault(emptyList())

            // Lazy sequence, so the per-package activity lookup runs only for packages that pass
            // the cheaper set checks before it.
            allApps
                .asSequence()
                .filter { it.packageName != context.packageName }
                .filter { it.packageName !in launcherPackages }
                .filter { it.packageName !in homeApps }
                .filterNot { isNeverAllowed(it.packageName) }
                .filter { hasActivities(pm, it.packageName) }
                .map { appInfo ->
                    val isSystem = (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0 &&
                        (appInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                    AppInfo(
                        appName = appInfo.loadLabel(pm).toString(),
                        packageName = appInfo.packageName,
                        icon = appInfo.loadIcon(pm),
                        isBlocked = false,
                        isSystemApp = isSystem,
                        isLauncherApp = false,
                        isSuspended = false,
                        isInstalled = true,
                    )
                }
                .sortedWith(compareBy({ it.isSystemApp }, { it.appName.lowercase() }))
                .toList()
        }

    /**
     * False when the package can't be looked up or declares no activities.
     */
    private fun hasActivities(pm: PackageManager, packageName: String): Boolean =
        runCatching {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                .activities
                ?.isNotEmpty() == true
        }.getOrDefault(false)

    private fun isNeverAllowed(packageName: String): Boolean {
        if (packageName in NEVER_ALLOWED_PACKAGES) return true
        // Substring match, so any package containing a fragment anywhere in its name is excluded,
        // not just exact names.
        return NEVER_ALLOWED_FRAGMENTS.any { packageName.contains(it) }
    }

    /** Session-only toggle for showing system apps in the no-icon list. */
    fun setShowSystemIconlessApps(show: Boolean) {
        // Changes only in-memory UI state; nothing is persisted.
        _uiState.update { it.copy(showSystemIconlessApps = show) }
    }

    fun toggleApp(packageName: String) {
        viewModelScope.launch { toggleMutex.withLock {
            // Toggle semantics: a selected package is removed, any other is added.
            val currentSelected = _uiState.value.selectedPackages
            val newSelected = if (packageName in currentSelected) {
                currentSelected - packageName
            } else {
                currentSelected + packageName
            }

            // The new set is saved before the reconcile and Lock Task calls, since neither call is
            // given the set.
            settingsRepository.setKioskAppPackages(newSelected)

            // Reconcile now so the change takes effect immediately.
            appScheduleCoordinator.reconcileAndReschedule()
            // Also keep the Lock Task allowlist in sync so adding/removing an app while kiosk mode
            // is enabled takes effect immediately.
            if (_uiState.value.isKioskEnabled) {
                kioskLockManager.setLockTaskPackages()
            }

            // State is updated only after the calls above return, so if one throws the picker
            // keeps the previous selection.
            _uiState.update { it.copy(selectedPackages = newSelected) }
        } }
    }

    private companion object {
        // System components that must never be offered for selection.
        val NEVER_ALLOWED_PACKAGES: Set<String> = setOf(
            "android",
            "com.android.systemui",
            "com.android.shell",
        )

        // Substrings matched against package names to exclude settings, installer and
        // permission components. This app's own package is filtered separately via
        // packageName == context.packageName in the query functions.
        val NEVER_ALLOWED_FRAGMENTS: List<String> = listOf(
            "com.android.settings",
            "packageinstaller",
            "permissioncontroller",
        )
    }
}
