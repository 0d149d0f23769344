/*
 * Builds and holds the screen state for turning uninstall protection on or off per installed app.
 * On creation, load reads device-owner status and, on the IO dispatcher, gathers the other
 * installed APK-backed packages, each tagged with its protection flag, system flags and launcher
 * presence, then publishes them through uiState. setProtected asks the manager to change one
 * package and patches that one item only when the change applied; otherwise it sets a message that
 * clearMessage resets. Search and filter values are only stored in the state here.
 */
package com.miratra.mdm.ui.screens.uninstallprotection

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.ministore.inventory.RemovablePackagePolicy
import com.miratra.mdm.security.UninstallProtectionManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class UninstallProtectionViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val manager: UninstallProtectionManager,
) : ViewModel() {
    private val _uiState = MutableStateFlow(UninstallProtectionUiState())
    val uiState: StateFlow<UninstallProtectionUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // The device-owner check runs on the launching dispatcher; only the package scan is
            // moved to IO.
            val isOwner = manager.isDeviceOwner()
            val apps = withContext(Dispatchers.IO) { installedApps() }
            _uiState.update { it.copy(isLoading = false, isDeviceOwner = isOwner, apps = apps) }
        }
    }

    fun setSearch(value: String) = _uiState.update { it.copy(search = value) }
    fun setFilter(filter: UninstallProtectionFilter) = _uiState.update { it.copy(filter = filter) }
    fun clearMessage() = _uiState.update { it.copy(message = null) }

    fun setProtected(packageName: String, protected: Boolean) {
        viewModelScope.launch {
            val applied = withContext(Dispatchers.IO) { manager.setProtected(packageName, protected) }
            if (applied) {
                _uiState.update { state ->
                    state.copy(
                        apps = state.apps.map {
                            // The list keeps its order, so a toggled app stays in place until the
                            // next load re-sorts it.
                            if (it.packageName == packageName) it.copy(isProtected = protected) else it
                        },
                    )
                }
            } else {
                _uiState.update { it.copy(message = "לא ניתן לשנות את ההגנה עבור $packageName") }
            }
        }
    }

    private fun installedApps(): List<ProtectedAppItem> {
        val pm = context.packageManager
        // Launcher packages are fetched once before the scan, not once for each app.
        val launcherApps = RemovablePackagePolicy.launcherPackages(pm)
        // If the package query throws, the screen shows an empty list instead of failing.
        return runCatching { pm.getInstalledApplications(PackageManager.MATCH_DISABLED_COMPONENTS) }
            .getOrDefault(emptyList())
            .asSequence()
            .filter { it.packageName != context.packageName }
            .filter { isApkBacked(it) }
            .distinctBy { it.packageName }
            .map { app ->
                ProtectedAppItem(
                    packageName = app.packageName,
                    appName = runCatching { pm.getApplicationLabel(app).toString() }.getOrDefault(app.packageName),
                    isProtected = manager.isProtected(app.packageName),
                    isSystemApp = app.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0,
                    hasLauncherEntry = app.packageName in launcherApps,
                )
            }
            .sortedWith(compareByDescending<ProtectedAppItem> { it.isProtected }.thenByDescending { it.hasLauncherEntry }.thenBy { it.appName.lowercase() })
            .toList()
    }

    /**
     * Null paths are skipped; the app counts when either path ends in ".apk" in any letter case,
     * and is excluded when both are null.
     */
    private fun isApkBacked(app: ApplicationInfo): Boolean = sequenceOf(app.sourceDir, app.publicSourceDir)
        .filterNotNull()
        .any { it.endsWith(".apk", ignoreCase = true) }
}
