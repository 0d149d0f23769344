package com.miratra.mdm.kiosk.vm

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.kiosk.guard.KioskGuardState
import com.miratra.mdm.kiosk.manager.KioskLockManager
import com.miratra.mdm.kiosk.net.KioskDnsFilterState
import com.miratra.mdm.kiosk.net.KioskDnsVpnService
import com.miratra.mdm.kiosk.ui.KioskActivity
import com.miratra.mdm.kiosk.ui.SingleWebsiteKioskPolicy
import com.miratra.mdm.security.ManagementSessionGuard
import com.miratra.mdm.security.PasswordManager
import com.miratra.mdm.utils.FileLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch

@HiltViewModel
class KioskManagementViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SettingsRepository,
    private val kioskLockManager: KioskLockManager,
    private val passwordManager: PasswordManager,
    // Reset in onCleared, so the next visit to management must authenticate again.
    private val accessSession: KioskAccessSession,
    // Told about expected system hand-offs (consent dialog, settings screens).
    private val managementSessionGuard: ManagementSessionGuard
) : ViewModel() {

    private val _uiState = MutableStateFlow(KioskManagementState())
    val uiState: StateFlow<KioskManagementState> = _uiState.asStateFlow()

    // One-shot requests to fire the system "set default Home app" dialog.
    // The VM has no Activity reference, so the Activity listens.
    private val _homeChoiceRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * With replay 0, a request emitted while no Activity collects is dropped. An extra buffer of 1
     * lets tryEmit succeed without suspending while one request waits for a slow collector.
     */
    val homeChoiceRequests = _homeChoiceRequests.asSharedFlow()

    // One-shot request to the Activity to open the Accessibility settings screen.
    private val _accessibilityGuardRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val accessibilityGuardRequests = _accessibilityGuardRequests.asSharedFlow()
    private val _deviceAdminRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val deviceAdminRequests = _deviceAdminRequests.asSharedFlow()

    // One-shot request to the Activity to fire VpnService.prepare's consent dialog.
    private val _vpnConsentRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val vpnConsentRequests = _vpnConsentRequests.asSharedFlow()

    // One-shot request to the Activity to open the Modify-system-settings screen.
    private val _writeSettingsRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val writeSettingsRequests = _writeSettingsRequests.asSharedFlow()

    // One-shot request to the Activity to open the system VPN settings.
    private val _vpnSettingsRequests = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val vpnSettingsRequests = _vpnSettingsRequests.asSharedFlow()

    init { loadState() }

    private fun loadState() {
        viewModelScope.launch {
            val isEnabled = settingsRepository.isKioskModeEnabled()
            val isMonitor = settingsRepository.isKioskAppMonitorEnabled()
            val isOwner = kioskLockManager.isDeviceOwner()
            val isLauncher = kioskLockManager.isKioskDefaultLauncher()
            val buttons = settingsRepository.getKioskActionButtons()
            val singleWebsite = settingsRepository.isSingleWebsiteKioskEnabled()
            val websiteUrl = settingsRepository.getSingleWebsiteKioskUrl().orEmpty()
            val kioskWebsites = settingsRepository.getKioskWebsiteUrls().sorted()
            val shutdownAllowed = settingsRepository.isKioskShutdownAllowed()
            val codeSet = passwordManager.isKioskCodeSet()

            // isLoading turns false only after every value above has been read, so the screen
            // never shows a partial state as loaded.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    isKioskModeEnabled = isEnabled,
                    isMonitorEnabled = isMonitor,
                    isDeviceOwner = isOwner,
                    isDefaultLauncher = isLauncher,
                    enabledActions = buttons,
                    isSingleWebsiteEnabled = singleWebsite,
                    singleWebsiteUrl = websiteUrl,
                    kioskWebsites = kioskWebsites,
                    isShutdownAllowed = shutdownAllowed,
                    isKioskCodeSet = codeSet,
                    isGuardServiceEnabled = KioskGuardState.isAccessibilityServiceEnabled(context),
                    isDeviceAdminActive = KioskGuardState.isDeviceAdminActive(context),
                    isNetFilterEnabled = KioskDnsFilterState.isFilterEnabled(context),
                    isInternetOpen = KioskDnsFilterState.isInternetOpen(context),
                    internetOpenRemainingMs = KioskDnsFilterState.internetOpenRemainingMs(context),
                    isNetFilterRunning = KioskDnsVpnService.isFiltering(),
                    isPrivateDnsFixedProvider = KioskDnsFilterState.isPrivateDnsFixedProvider(context),
                    canWriteSystemSettings = canWriteSystemSettings(),
                    isVpnConsentScreenMissing = isConsentScreenMissing(),
                    canGrantVpnInSettings = hasVpnSettings(),
                    canChangeLockdown = accessSession.level == KioskAccessLevel.ADMIN,
                )
            }
        }
    }

    // Re-check only the filter/system status sub-fields.
    private fun refreshNetState() {
        _uiState.update {
            it.copy(
                isNetFilterEnabled = KioskDnsFilterState.isFilterEnabled(context),
                isInternetOpen = KioskDnsFilterState.isInternetOpen(context),
                internetOpenRemainingMs = KioskDnsFilterState.internetOpenRemainingMs(context),
                isNetFilterRunning = KioskDnsVpnService.isFiltering(),
                isPrivateDnsFixedProvider = KioskDnsFilterState.isPrivateDnsFixedProvider(context),
                canGrantVpnInSettings = hasVpnSettings(),
                isVpnConsentScreenMissing = isConsentScreenMissing(),
            )
        }
    }

    /** Whether the OS serves its own VPN page in Settings (VPN-permission grant fallback). */
    private fun hasVpnSettings(): Boolean = runCatching {
        // resolveActivity returns null when no activity handles the action. A failed lookup is
        // reported as no VPN page.
        context.packageManager.resolveActivity(Intent("android.settings.VPN_SETTINGS"), 0) != null
    }.getOrDefault(false)

    /**
     * Asks the Activity to open the system VPN settings so the VPN permission can be granted there.
     */
    fun requestVpnSettings() {
        FileLogger.log(
            TAG,
            "Opening the system VPN settings to grant VPN permission there."
        )
        // Expected system round-trip: exempt it from the kiosk guard for a long window (3 minutes).
        KioskGuardState.beginSystemPass(
            context,
            KioskGuardState.SystemPass.VPN_SETTINGS,
            180_000L
        )
        managementSessionGuard.expectSystemHandoff()
        _vpnSettingsRequests.tryEmit(Unit)
    }

    /**
     * Called when the user returns from the system VPN settings: re-checks the VPN permission and
     * starts the filter if it is now granted. Returns whether the permission is granted.
     */
    fun onReturnedFromVpnSettings(): Boolean {
        // Ended before re-checking, so the guard is back in force whatever the outcome.
        KioskGuardState.endSystemPass(context)
        managementSessionGuard.endSystemHandoff()
        // VpnService.prepare returns null once permission is granted, so null means ready. A throw
        // from prepare also ends up as null here and counts as granted.
        val prepared = runCatching { VpnService.prepare(context) }.getOrNull() == null
        FileLogger.log(
            TAG,
            if (prepared) "VPN permission granted through the system VPN settings."
            else "Back from the system VPN settings; VPN permission is still missing."
        )
        if (prepared) {
            // The permission is granted now, so the consent screen no longer counts as missing.
            consentScreenLaunchFailed = false
            // The launch-failure flag is cleared first, so the refresh that follows hides the
            // banner.
            KioskDnsVpnService.sync(context, "granted in VPN settings")
        }
        refreshNetStateSoon()
        return prepared
    }

    fun onVpnSettingsFailed(error: Throwable) {
        FileLogger.log(
            TAG,
            "Could not open the system VPN settings: ${error.javaClass.simpleName}"
        )
        KioskGuardState.endSystemPass(context)
        managementSessionGuard.endSystemHandoff()
        refreshNetState()
    }

    /**
     * Whether the VPN consent intent resolves to an activity on this device. Assumed available
     * when the check itself fails.
     */
    private fun isConsentScreenAvailable(consent: Intent): Boolean = runCatching {
        // Defaults to true, so an unusable check still tries the launch. A real
        // ActivityNotFoundException then sets consentScreenLaunchFailed.
        context.packageManager.resolveActivity(consent, 0) != null
    }.getOrDefault(true)

    /**
     * Set when a launch of the consent intent has actually failed. Resolution alone is not trusted
     * to decide that this device has no consent screen.
     */
    private var consentScreenLaunchFailed = false

    /** True when the filter is on, VPN permission is missing and no consent screen can be shown. */
    private fun isConsentScreenMissing(): Boolean {
        // With the filter off the banner never shows, whatever the VPN permission state.
        if (!KioskDnsFilterState.isFilterEnabled(context)) return false
        // A null consent intent means permission is already granted, so nothing is missing even
        // with the filter on.
        val consent = runCatching { VpnService.prepare(context) }.getOrNull() ?: return false
        // The launch-failure flag stays set until permission is granted (reset in
        // onReturnedFromVpnSettings). Without it, a consent intent that resolves but cannot open
        // would keep hiding the banner.
        return consentScreenLaunchFailed || !isConsentScreenAvailable(consent)
    }

    /**
     * Records that this device cannot show the VPN consent screen, so the blocking banner appears.
     * The switch stays ON — the filter starts once VPN permission is granted from a computer.
     */
    private fun onConsentScreenMissing(component: String?) {
        FileLogger.log(
            TAG,
            "This device has no VPN consent screen (${component ?: "unknown"}). " +
                "The filter stays switched on and starts once VPN permission is granted from a computer."
        )
        _uiState.update {
            it.copy(isVpnConsentScreenMissing = true)
        }
    }

    // Refresh net state now, then once more shortly after, to catch the asynchronous start/stop.
    private fun refreshNetStateSoon() {
        refreshNetState()
        viewModelScope.launch {
            // Example: a start at t=0 is re-read at t=0 and again at t=1500 ms, once the service
            // has had time to come up or go down.
            delay(NET_STATE_SETTLE_MS)
            refreshNetState()
        }
    }

    /** Switches the kiosk DNS filter on/off. ON asks for VPN consent if needed, then starts the filter. */
    fun setNetFilterEnabled(enabled: Boolean) {
        viewModelScope.launch {
            FileLogger.log(TAG, "Kiosk DNS filter switched ${if (enabled) "on" else "off"} by the operator.")
            // The flag is written before consent is asked. A refusal writes it back to false,
            // while a missing consent screen leaves it on.
            KioskDnsFilterState.setFilterEnabled(context, enabled)
            // Runs inside viewModelScope, so the consent request is emitted on the main
            // dispatcher.
            if (enabled) requestVpnConsentOrStart() else KioskDnsVpnService.stop(context)
            refreshNetStateSoon()
        }
    }

    /** Restarts the filter on operator request, asking for VPN consent first if needed. */
    fun restartNetFilter() {
        FileLogger.log(TAG, "Kiosk DNS filter restart requested by the operator.")
        requestVpnConsentOrStart()
        refreshNetStateSoon()
    }

    private fun requestVpnConsentOrStart() {
        // A null consent intent means permission is already held; a throw from prepare also lands
        // here, so the service is synced without a dialog.
        val consent = runCatching { VpnService.prepare(context) }.getOrNull()
        if (consent == null) {
            KioskDnsVpnService.sync(context, "switched on")
            return
        }
        // Never launch a consent intent that does not resolve; report the missing screen instead.
        if (!isConsentScreenAvailable(consent)) {
            onConsentScreenMissing(consent.component?.flattenToShortString())
            return
        }
        FileLogger.log(TAG, "Asking for VPN consent for the kiosk DNS filter.")
        // VPN consent is an expected, operator-initiated system hand-off (the system dialog
        // briefly takes foreground), so exempt it from the kiosk guard.
        KioskGuardState.beginAllowedExit(context)
        managementSessionGuard.expectSystemHandoff()
        _vpnConsentRequests.tryEmit(Unit)
    }

    /** Called by the Activity after the VpnService.prepare() consent dialog returns. */
    fun onVpnConsentResult(granted: Boolean) {
        // The consent hand-off is over and we're back in the app — clear the exemption.
        KioskGuardState.endAllowedExit(context)
        managementSessionGuard.endSystemHandoff()
        if (granted) {
            FileLogger.log(TAG, "VPN consent granted for the kiosk DNS filter.")
            KioskDnsVpnService.sync(context, "consent granted")
        } else {
            FileLogger.log(TAG, "VPN consent refused for the kiosk DNS filter; the switch goes back off.")
            KioskDnsFilterState.setFilterEnabled(context, false)
        }
        refreshNetStateSoon()
    }

    /**
     * Called when opening the VPN consent dialog throws. A missing consent activity is recorded as
     * an unavailable consent screen (the switch keeps its state); any other failure is treated as
     * a refusal.
     */
    fun onVpnConsentDialogFailed(error: Throwable) {
        FileLogger.log(
            TAG,
            "Could not open the VPN consent dialog: ${error.javaClass.simpleName}"
        )
        // Only a missing activity keeps the switch on. Every other failure goes through
        // onVpnConsentResult(false), which also ends the guard exemption and turns the filter off.
        if (error is ActivityNotFoundException) {
            KioskGuardState.endAllowedExit(context)
            managementSessionGuard.endSystemHandoff()
            // Set before onConsentScreenMissing, so the follow-up refreshes keep
            // vpnConsentUnavailable true instead of re-resolving the intent.
            consentScreenLaunchFailed = true
            // No component is known for a failed launch, so the log shows "unknown".
            onConsentScreenMissing(null)
            refreshNetStateSoon()
            return
        }
        // Treated as a refusal: the exemption ends and the switch goes back off.
        onVpnConsentResult(false)
    }

    /** True when the app may write system settings (WRITE_SETTINGS granted). */
    private fun canWriteSystemSettings(): Boolean = runCatching {
        Settings.System.canWrite(context)
    }.getOrDefault(false)

    /** Asks the Activity to open the system "Modify system settings" screen. */
    fun requestWriteSettings() {
        KioskGuardState.beginAllowedExit(context)
        managementSessionGuard.expectSystemHandoff()
        _writeSettingsRequests.tryEmit(Unit)
    }

    /** Opens a timed internet window. */
    fun openInternetWindow() {
        KioskDnsFilterState.openInternetFor(context)
        refreshNetState()
    }

    /** Closes the internet window immediately. */
    fun closeInternetWindow() {
        KioskDnsFilterState.closeInternet(context)
        refreshNetState()
    }

    fun setSingleWebsiteEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // Enabling with an invalid URL leaves the stored flag untouched and only raises the
            // error.
            if (enabled && !isValidHttpsUrl(_uiState.value.singleWebsiteUrl)) {
                _uiState.update { it.copy(singleWebsiteUrlError = true) }
                return@launch
            }
            settingsRepository.setSingleWebsiteKioskEnabled(enabled)
            _uiState.update { it.copy(isSingleWebsiteEnabled = enabled, singleWebsiteUrlError = false) }
        }
    }

    fun setSingleWebsiteUrl(url: String) {
        val normalizedUrl = url.trim()
        val isValidUrl = isValidHttpsUrl(normalizedUrl)
        _uiState.update {
            it.copy(
                singleWebsiteUrl = normalizedUrl,
                singleWebsiteUrlError = normalizedUrl.isNotEmpty() && !isValidUrl,
                isSingleWebsiteEnabled = it.isSingleWebsiteEnabled && isValidUrl
            )
        }
        viewModelScope.launch {
            settingsRepository.setSingleWebsiteKioskUrl(normalizedUrl)
            // Mirrors the in-memory rule: an invalid URL also switches the stored flag off, so a
            // restart cannot revive it.
            if (!isValidUrl) settingsRepository.setSingleWebsiteKioskEnabled(false)
        }
    }

    fun setNewWebsiteUrl(url: String) {
        _uiState.update { it.copy(newWebsiteUrl = url, newWebsiteUrlError = false) }
    }

    fun addKioskWebsite() {
        val url = _uiState.value.newWebsiteUrl.trim()
        if (!isValidHttpsUrl(url)) {
            _uiState.update { it.copy(newWebsiteUrlError = true) }
            return
        }
        val updated = (_uiState.value.kioskWebsites + url).distinct()
        _uiState.update { it.copy(kioskWebsites = updated, newWebsiteUrl = "", newWebsiteUrlError = false) }
        viewModelScope.launch { settingsRepository.setKioskWebsiteUrls(updated.toSet()) }
    }

    fun removeKioskWebsite(url: String) {
        val updated = _uiState.value.kioskWebsites - url
        _uiState.update { it.copy(kioskWebsites = updated) }
        viewModelScope.launch { settingsRepository.setKioskWebsiteUrls(updated.toSet()) }
    }

    private fun isValidHttpsUrl(url: String): Boolean =
        SingleWebsiteKioskPolicy.allowedHostOrNull(url) != null

    fun toggleActionButton(actionId: String, isEnabled: Boolean) {
        viewModelScope.launch {
            val updated = _uiState.updateAndGet { state ->
                val current = state.enabledActions
                state.copy(enabledActions = if (isEnabled) current + actionId else current - actionId)
            }.enabledActions
            settingsRepository.setKioskActionButtons(updated)
            // The lock-task list is re-applied only while kiosk mode is on. Otherwise the new
            // buttons take effect at the next enable.
            if (_uiState.value.isKioskModeEnabled) {
                kioskLockManager.setLockTaskPackages()
            }
        }
    }

    fun setShutdownAllowed(allowed: Boolean) {
        viewModelScope.launch {
            settingsRepository.setKioskShutdownAllowed(allowed)
            _uiState.update { it.copy(isShutdownAllowed = allowed) }
            // Reads uiState after the update, so it reflects the value loaded or last toggled.
            if (_uiState.value.isKioskModeEnabled) {
                kioskLockManager.enableKioskModeFeatures()
            }
        }
    }

    fun setKioskModeEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // The launcher state is re-read after applying, since applyKioskMode can change which
            // app is Home.
            kioskLockManager.applyKioskMode(enabled)
            _uiState.update {
                it.copy(
                    isKioskModeEnabled = enabled,
                    isDefaultLauncher = kioskLockManager.isKioskDefaultLauncher()
                )
            }
            // When enabling, ask for the Home choice if the kiosk is not bound as Home yet;
            // otherwise bring the kiosk up right away.
            if (enabled) {
                // A device owner, or an app already bound as Home, skips the picker and opens the
                // kiosk at once.
                if (needsHomeChoice()) requestHomeChoice() else launchKiosk()
            }
        }
    }

    /**
     * True when the system Home picker must be asked: neither device owner nor already the
     * default Home.
     */
    private fun needsHomeChoice(): Boolean =
        !kioskLockManager.isDeviceOwner() && !kioskLockManager.isKioskDefaultLauncher()

    /**
     * Asks the (Activity-owned) UI to fire the system "set default Home app" dialog.
     */
    fun requestHomeChoice() {
        // Mark the expected system hand-off so the kiosk guard doesn't flag it.
        KioskGuardState.beginAllowedExit(context)
        managementSessionGuard.expectSystemHandoff()
        _homeChoiceRequests.tryEmit(Unit)
    }

    /**
     * Called on resume after the Home-choice intent returns: re-read the real default-Home
     * state and, once the operator has bound the kiosk, switch back to it immediately.
     */
    fun onReturnedFromHomeChoice() {
        // Left the system Settings screen — clear the system-handoff window.
        KioskGuardState.endAllowedExit(context)
        managementSessionGuard.endSystemHandoff()
        // Read from the system, not trusted from the dialog result. Leaving the picker without
        // choosing keeps management open.
        val nowDefault = kioskLockManager.isKioskDefaultLauncher()
        _uiState.update { it.copy(isDefaultLauncher = nowDefault) }
        // Only launch when the dialog actually made the kiosk the default Home.
        if (nowDefault && _uiState.value.isKioskModeEnabled) launchKiosk()
    }

    /**
     * Re-checks default-Home, accessibility, device-admin and write-settings state on resume (the
     * operator may have returned from a system screen), then re-syncs the DNS filter.
     */
    fun refreshDefaultLauncher() {
        _uiState.update {
            it.copy(
                isDefaultLauncher = kioskLockManager.isKioskDefaultLauncher(),
                isGuardServiceEnabled = KioskGuardState.isAccessibilityServiceEnabled(context),
                isDeviceAdminActive = KioskGuardState.isDeviceAdminActive(context),
                canWriteSystemSettings = canWriteSystemSettings()
            )
        }
        // Re-sync the DNS filter on resume.
        KioskDnsVpnService.sync(context, "kiosk management shown")
        // The sync above starts or stops the service asynchronously, hence the delayed second
        // read.
        refreshNetStateSoon()
    }

    /** Asks the (Activity-owned) UI to open the Accessibility settings screen to enable the guard. */
    fun requestAccessibilityGuard() {
        KioskGuardState.beginAllowedExit(context)
        managementSessionGuard.expectSystemHandoff()
        _accessibilityGuardRequests.tryEmit(Unit)
    }
    fun requestDeviceAdmin() {
        KioskGuardState.beginAllowedExit(context)
        managementSessionGuard.expectSystemHandoff()
        _deviceAdminRequests.tryEmit(Unit)
    }

    /** Called on resume after the operator returns from the Accessibility or device-admin setup. */
    fun onReturnedFromHardeningSetup() {
        // Left the system settings screen — clear the system-handoff window.
        KioskGuardState.endAllowedExit(context)
        managementSessionGuard.endSystemHandoff()
        refreshDefaultLauncher()
    }

    fun saveAndApply(onComplete: () -> Unit) {
        viewModelScope.launch {
            if (_uiState.value.isKioskModeEnabled) {
                launchKiosk()
            }
            onComplete()
        }
    }

    private fun launchKiosk() {
        val intent = Intent(context, KioskActivity::class.java).apply {
            // NEW_TASK is required because the application context has no task. CLEAR_TOP reuses a
            // KioskActivity already in the task instead of stacking another.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        context.startActivity(intent)
    }

    fun setMonitorEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setKioskAppMonitorEnabled(enabled)
            _uiState.update { it.copy(isMonitorEnabled = enabled) }
            // Reads the stored flag, not uiState, so the check is correct even before loadState
            // has finished.
            if (settingsRepository.isKioskModeEnabled()) {
                // The monitor switch and the kiosk-as-Home binding move together only while kiosk
                // mode is on.
                kioskLockManager.setKioskAsDefaultLauncher(enabled)
            }
        }
    }

    fun setKioskCode(code: String?, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Null or empty skips validation and is passed as given, marking no code set.
            if (code.isNullOrEmpty()) {
                passwordManager.setKioskCode(code)
                _uiState.update { it.copy(isKioskCodeSet = false) }
                onResult(true)
            } else if (passwordManager.isValidKioskCode(code)) {
                passwordManager.setKioskCode(code)
                _uiState.update { it.copy(isKioskCodeSet = true) }
                onResult(true)
            } else {
                // An invalid code changes neither the store nor codeAlreadySet.
                onResult(false)
            }
        }
    }

    override fun onCleared() {
        // The next visit must re-authenticate: management dies with the ViewModel.
        accessSession.reset()
        super.onCleared()
    }

    fun rebootDevice() {
        kioskLockManager.rebootDevice()
    }

    fun resetLayout() {
        viewModelScope.launch {
            // Null clears the stored layout, so the kiosk falls back to its default layout.
            settingsRepository.setKioskLayoutJson(null)
        }
    }

    private companion object {
        const val TAG = "KioskDnsFilter"
        // Delay before the second net-state check in refreshNetStateSoon.
        const val NET_STATE_SETTLE_MS = 1500L
    }
}
