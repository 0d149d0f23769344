/*
 * Builds the device health screen's state by running every check off the main thread and
 * publishing the result as one DeviceHealthState. Construction starts a refresh, and refresh can
 * be called again later. Each run first marks the current state as refreshing, then replaces it
 * whole. Every check goes through status, which maps true, false and a thrown exception to ACTIVE,
 * INACTIVE and CHECK_FAILED.
 */
package com.miratra.mdm.ui.screens.devicehealth

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.MiraTraDeviceAdminReceiver
import com.miratra.mdm.data.repository.SettingsRepository
import com.miratra.mdm.features.registry.FeatureRegistry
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

/**
 * Reads the device's state for the health screen: device owner, admin, VPN consent, Always-On VPN,
 * a VPN network, and for each protection switched on in the settings whether the device enforces it.
 */
@HiltViewModel
class DeviceHealthViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dpm: DevicePolicyManager,
    private val connectivityManager: ConnectivityManager,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DeviceHealthState())
    val uiState: StateFlow<DeviceHealthState> = _uiState.asStateFlow()

    init {
        refresh()
    }

    /**
     * Calls are not merged: each one launches its own run, and whichever run finishes last sets
     * the shown state.
     */
    fun refresh() {
        viewModelScope.launch {
            _uiState.update { it.copy(isRefreshing = true) }
            val checked = withContext(Dispatchers.IO) { check() }
            // Replacing the whole value drops the old statuses, and isRefreshing becomes false
            // because check's result sets it so.
            _uiState.value = checked
        }
    }

    private suspend fun check(): DeviceHealthState {
        val admin = MiraTraDeviceAdminReceiver.getComponentName(context)
        val owner = status { dpm.isDeviceOwnerApp(context.packageName) }
        // Only supported features whose setting is on are listed, so a protection switched off
        // never counts against isHealthy.
        val protections = FeatureRegistry.supportedFeatures
            .filter { settingsRepository.getFeatureState(it.id) }
            .map { feature ->
                ProtectionHealth(
                    feature.id, feature.titleRes, feature.descriptionRes, feature.iconRes,
                    status { feature.isPolicyActive(context, dpm, admin) },
                )
            }
        // Always-On is reported UNKNOWN both when ownership is INACTIVE and when the ownership
        // check failed.
        return DeviceHealthState(
            isRefreshing = false,
            deviceOwnerStatus = owner,
            adminActiveStatus = status { dpm.isAdminActive(admin) },
            vpnPermissionStatus = status { VpnService.prepare(context) == null },
            // Only a device owner may read the Always-On VPN package.
            vpnAlwaysOnStatus = if (owner != DeviceHealthStatus.ACTIVE) DeviceHealthStatus.UNKNOWN
            else status { dpm.getAlwaysOnVpnPackage(admin) == context.packageName },
            vpnActiveStatus = status {
                // Any network with VPN transport counts, whichever app owns it. A network whose
                // capabilities come back null counts as no VPN.
                @Suppress("DEPRECATION")
                connectivityManager.allNetworks.any {
                    connectivityManager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
                }
            },
            protections = protections,
        )
    }

    /**
     * The check runs inline inside runCatching, so any exception, including one from a system
     * service, becomes CHECK_FAILED instead of reaching refresh.
     */
    private inline fun status(check: () -> Boolean): DeviceHealthStatus =
        runCatching(check).fold(
            onSuccess = { if (it) DeviceHealthStatus.ACTIVE else DeviceHealthStatus.INACTIVE },
            onFailure = { DeviceHealthStatus.CHECK_FAILED },
        )
}
