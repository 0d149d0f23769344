/*
 * Exposes kiosk Wi-Fi state to the UI as a StateFlow of UiState, plus one-shot string-resource
 * messages, with every controller call made on the IO dispatcher. On creation it grants scan
 * permission if scan results are unreadable, then scans and reads the full state. Each user action
 * goes through act, which marks the state busy, runs the controller call, emits a result message,
 * waits briefly and then replaces the whole state with a fresh read.
 */
package com.miratra.mdm.kiosk.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.R
import com.miratra.mdm.kiosk.network.KioskNetworkController
import com.miratra.mdm.kiosk.network.KioskNetworkResult
import com.miratra.mdm.kiosk.network.KioskWifiNetwork
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Backs the kiosk Wi-Fi panel. Every piece of network state is read
 * through [KioskNetworkController].
 */
@HiltViewModel
class KioskWifiViewModel @Inject constructor(
    private val controller: KioskNetworkController
) : ViewModel() {

    /**
     * The defaults only describe the first frame before any read; readState is what sets isLoading
     * to false, so the UI shows loading until the first refresh completes.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val isDeviceOwner: Boolean = true,
        val canToggle: Boolean = true,
        val isWifiEnabled: Boolean = false,
        val isWifiBlockedByPolicy: Boolean = false,
        val canSeeNearbyNetworks: Boolean = true,
        val networks: List<KioskWifiNetwork> = emptyList(),
        val isBusy: Boolean = false
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /** One-shot feedback as string resource ids. */
    private val _messages = MutableSharedFlow<Int>()
    /**
     * With no replay or buffer, a message emitted while nothing is collecting is dropped rather
     * than delivered later.
     */
    val messages: SharedFlow<Int> = _messages.asSharedFlow()

    init {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Permission is granted before the first scan so the initial read can already list
                // nearby networks.
                if (!controller.canReadScanResults()) controller.grantScanPermission()
            }
            refresh(requestScan = true)
        }
    }

    /** Re-read state from the controller, off the main thread. */
    fun refresh(requestScan: Boolean = false) {
        viewModelScope.launch {
            val state = withContext(Dispatchers.IO) {
                if (requestScan) controller.requestScan()
                readState()
            }
            // The whole state is replaced, so every field comes from this single read.
            _uiState.value = state
        }
    }

    fun setWifiEnabled(enabled: Boolean) = act(R.string.kiosk_wifi_result_toggle_failed) {
        controller.setWifiEnabled(enabled)
    }

    fun connect(network: KioskWifiNetwork) {
        // A network with a null networkId is ignored, with no message and no busy state.
        network.networkId?.let { id ->
            act(R.string.kiosk_wifi_result_connect_failed) { controller.connectToSaved(id) }
        }
    }

    fun join(ssid: String, passphrase: String?) =
        act(R.string.kiosk_wifi_result_failed) { controller.joinNetwork(ssid, passphrase) }

    fun forget(network: KioskWifiNetwork) {
        network.networkId?.let { id ->
            act(R.string.kiosk_wifi_result_forget_failed) { controller.forgetNetwork(id) }
        }
    }

    /**
     * Apply a controller call off the main thread, surface the outcome, then re-read state.
     * `isBusy` is set while the call runs.
     */
    private fun act(failMessage: Int, block: () -> KioskNetworkResult) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true) }
            val result = withContext(Dispatchers.IO) { block() }
            // The caller's failure text is used only for FAILED; for example, join returning
            // FAILED shows kiosk_wifi_result_failed.
            _messages.emit(result.messageId(failMessage))
            // Wait before re-reading the network list.
            delay(SETTLE_MILLIS)
            val refreshed = withContext(Dispatchers.IO) { readState() }
            // isBusy stays true through the settle delay and the re-read, so the UI stays locked
            // until fresh state arrives.
            _uiState.value = refreshed.copy(isBusy = false)
        }
    }

    private fun readState() = UiState(
        isLoading = false,
        isDeviceOwner = controller.isDeviceOwner(),
        canToggle = controller.canToggleWifiDirectly(),
        isWifiEnabled = controller.isWifiEnabled(),
        isWifiBlockedByPolicy = controller.isWifiBlockedByPolicy(),
        canSeeNearbyNetworks = controller.canReadScanResults(),
        networks = if (controller.isWifiEnabled()) controller.networks() else emptyList()
    )

    private fun KioskNetworkResult.messageId(failMessage: Int) = when (this) {
        KioskNetworkResult.OK -> R.string.kiosk_wifi_result_ok
        KioskNetworkResult.FAILED -> failMessage
        KioskNetworkResult.BLOCKED_BY_POLICY -> R.string.kiosk_wifi_result_blocked
        KioskNetworkResult.NOT_DEVICE_OWNER -> R.string.kiosk_wifi_result_not_owner
    }

    private companion object {
        /**
         * This is a 1.2 second pause between emitting a result and re-reading state.
         */
        const val SETTLE_MILLIS = 1_200L
    }
}
