package com.miratra.mdm.kiosk.vm

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.appblocker.AppInfo
import com.miratra.mdm.data.repository.LockExemption
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.kiosk.network.KioskNetworkController
import com.miratra.mdm.kiosk.utils.KioskMemoryCleaner
import com.miratra.mdm.kiosk.utils.SystemIndicatorsManager
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.ui.theme.BrandGradientMid
import com.miratra.mdm.utils.update.UpdateManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Backs the kiosk launcher: the allowed apps and website tiles, the header indicators, the
 * bottom-bar actions and the admin-password / kiosk-code unlock.
 *
 * The UpdateManager is taken because the graph provides it; the launcher shows no update state.
 */
@HiltViewModel
class KioskViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val settingsRepository: SettingsRepository,
    private val passwordManager: PasswordManager,
    private val kioskLockManager: KioskLockManager,
    private val systemIndicatorsManager: SystemIndicatorsManager,
    internal val memoryCleaner: KioskMemoryCleaner,
    internal val networkController: KioskNetworkController,
    private val accessSession: KioskAccessSession,
    updateManager: UpdateManager,
) : ViewModel() {

    /** One-shot work for the screen, handled by KioskSideEffectHandler. */
    sealed class SideEffect {
        data class LaunchApp(val packageName: String) : SideEffect()
        object NavigateToSettings : SideEffect()
        object NavigateToKioskManagement : SideEffect()
        data class ShowToast(val message: String) : SideEffect()
    }

    /** Which secret [unlock] accepted. */
    enum class Unlock { ADMIN, KIOSK_CODE, NONE }

    internal val _uiState = MutableStateFlow(KioskUiState())
    val uiState: StateFlow<KioskUiState> = _uiState.asStateFlow()

    // Buffered, so an effect sent while the screen is between collectors waits instead of dropping.
    private val _sideEffects = Channel<SideEffect>(Channel.BUFFERED)
    val sideEffects: Flow<SideEffect> = _sideEffects.receiveAsFlow()

    // The screen calls refresh on every resume, which also covers the first load.
    init {
        viewModelScope.launch { withContext(Dispatchers.IO) { prepareRuntimePermissions() } }
        viewModelScope.launch { systemIndicatorsManager.timeFlow().collect(StringStateCollector(this@KioskViewModel)) }
        viewModelScope.launch { systemIndicatorsManager.hebrewDateFlow().collect(HebrewDateCollector(this@KioskViewModel)) }
        viewModelScope.launch { systemIndicatorsManager.batteryFlow().collect(BatteryStatusCollector(this@KioskViewModel)) }
        viewModelScope.launch { systemIndicatorsManager.networkFlow().collect(NetworkStatusCollector(this@KioskViewModel)) }
    }

    /** Re-reads the allowed apps, websites, action buttons and radio states. */
    fun refresh() {
        viewModelScope.launch {
            val websites = settingsRepository.getKioskWebsiteUrls().sorted()
            val wifiEnabled = networkController.isWifiEnabled()
            _uiState.update { it.copy(websites = websites, wifiEnabled = wifiEnabled) }
            loadKioskData(
                pin = "",
                headerColorInt = BrandGradientMid.toArgb(),
                colorSchemeColorInt = ContextCompat.getColor(context, R.color.md_theme_primary),
                packageNames = settingsRepository.getKioskAppPackages(),
            )
        }
    }

    fun onAppClick(packageName: String) {
        viewModelScope.launch { _sideEffects.send(SideEffect.LaunchApp(packageName)) }
    }

    /** The admin chose the dashboard in the settings choice. */
    fun onDashboardChosen() {
        viewModelScope.launch { _sideEffects.send(SideEffect.NavigateToSettings) }
    }

    /** The admin chose kiosk management in the settings choice. */
    fun onKioskManagementChosen() {
        viewModelScope.launch { _sideEffects.send(SideEffect.NavigateToKioskManagement) }
    }

    /** Whether kiosk management may be opened now (settings unlocked, or the kiosk exempt from the lock). */
    suspend fun isKioskManagementReachable(): Boolean = settingsRepository.isAreaReachable(LockExemption.KIOSK)

    /**
     * Checks [secret] as the admin password, then as the kiosk code, and grants the matching
     * access level for the kiosk pages. Hashing runs off the main thread.
     */
    suspend fun unlock(secret: String): Unlock = withContext(Dispatchers.Default) {
        when {
            passwordManager.verifyPassword(secret) -> {
                accessSession.grant(KioskAccessLevel.ADMIN)
                Unlock.ADMIN
            }
            passwordManager.verifyKioskCode(secret) -> {
                accessSession.grant(KioskAccessLevel.KIOSK_CODE)
                Unlock.KIOSK_CODE
            }
            else -> Unlock.NONE
        }
    }

    /** Releases other apps' background processes and reports the memory gained as a toast. */
    fun clearMemory() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) { clearMemoryResult() }
            val message = if (result.freedMegabytes > 0) {
                context.getString(R.string.kiosk_toast_memory_cleared, result.freedMegabytes)
            } else {
                context.getString(R.string.kiosk_toast_memory_already_clear)
            }
            _sideEffects.send(SideEffect.ShowToast(message))
        }
    }

    fun rebootDevice() {
        kioskLockManager.rebootDevice()
    }

    /**
     * The installed, launchable apps among [packageNames], sorted by name; the others (removed,
     * hidden or without a launcher entry) are left out.
     */
    internal suspend fun resolveApps(packageNames: Set<String>): List<AppInfo> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        packageNames.mapNotNull { packageName ->
            val info = try {
                pm.getApplicationInfo(packageName, 0)
            } catch (_: PackageManager.NameNotFoundException) {
                return@mapNotNull null
            }
            if (pm.getLaunchIntentForPackage(packageName) == null) return@mapNotNull null
            AppInfo(
                appName = pm.getApplicationLabel(info).toString(),
                packageName = packageName,
                icon = pm.getApplicationIcon(info),
                isBlocked = false,
                isSystemApp = info.flags and ApplicationInfo.FLAG_SYSTEM != 0,
                isLauncherApp = true,
            )
        }.sortedWith(AppNameComparator())
    }

    companion object {
        /** Ids of the bottom-bar buttons as stored in the kiosk action-button setting. */
        const val ACTION_WIFI = "wifi"
        const val ACTION_BLUETOOTH = "bluetooth"
        const val ACTION_FLASHLIGHT = "flashlight"
        const val ACTION_VOLUME = "volume"
        const val ACTION_CLEAR_MEMORY = "clear_memory"
    }
}
