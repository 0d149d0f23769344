/*
 * Holds one UiState flow that is rebuilt from the controller's queries at construction, on refresh
 * and after each toggle. setEnabled marks the state busy, runs the controller's toggle on the IO
 * dispatcher, and emits a string resource id for any non-OK result. It then waits and replaces the
 * state with a fresh read.
 */
package com.miratra.mdm.kiosk.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.miratra.mdm.R
import com.miratra.mdm.kiosk.network.KioskBluetoothDevice
import com.miratra.mdm.kiosk.network.KioskNetworkController
import com.miratra.mdm.kiosk.network.KioskNetworkResult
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
 * Backing state for the kiosk Bluetooth screen: load state on entry, apply toggle changes,
 * surface blocked-state guidance.
 */
@HiltViewModel
class KioskBluetoothViewModel @Inject constructor(
    private val controller: KioskNetworkController
) : ViewModel() {

    /**
     * The defaults show a loading, empty screen until the first read replaces the whole value.
     * readState always clears isLoading and isBusy.
     */
    data class UiState(
        val isLoading: Boolean = true,
        val isDeviceOwner: Boolean = true,
        /** Whether the SDK will actually allow Bluetooth state changes. */
        val canToggle: Boolean = true,
        val isSupported: Boolean = true,
        val isEnabled: Boolean = false,
        val isBlockedByPolicy: Boolean = false,
        val devices: List<KioskBluetoothDevice> = emptyList(),
        val isBusy: Boolean = false
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /** Transient messages (toast) for non-OK results. */
    private val _messages = MutableSharedFlow<Int>()
    /**
     * With no replay or buffer, an id emitted while nothing collects is dropped, and emit suspends
     * until current collectors take it.
     */
    val messages: SharedFlow<Int> = _messages.asSharedFlow()

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // The whole state is replaced, not merged, so a busy flag set by a running toggle is
            // cleared by this read.
            _uiState.value = readState()
        }
    }

    /** Bluetooth on/off switch handler. */
    fun setEnabled(enabled: Boolean) {
        viewModelScope.launch {
            // Busy is raised before the controller call and stays up through the settle delay, so
            // about 2.5 seconds plus the call itself.
            _uiState.update { it.copy(isBusy = true) }
            val result = withContext(Dispatchers.IO) { controller.setBluetoothEnabled(enabled) }
            if (result != KioskNetworkResult.OK) {
                _messages.emit(messageId(result))
            }
            // Bluetooth enable/disable is asynchronous — give the radio a moment, then re-read the
            // real state so the toggle reflects reality.
            delay(SETTLE_MILLIS)
            // The state is read only after the delay, so a toggle still in progress shows its old
            // value until the next refresh.
            _uiState.value = readState().copy(isBusy = false)
        }
    }

    private suspend fun readState(): UiState {
        val supported = controller.isBluetoothSupported()
        val enabled = controller.isBluetoothEnabled()
        val owner = controller.isDeviceOwner()
        val canToggle = controller.canToggleBluetooth()
        val blocked = controller.isBluetoothBlockedByPolicy()
        // Example: a supported radio that is off gives an empty list without calling
        // bondedDevices.
        val devices = if (supported && enabled) controller.bondedDevices() else emptyList()
        return UiState(
            isLoading = false,
            isDeviceOwner = owner,
            canToggle = canToggle,
            isSupported = supported,
            isEnabled = enabled,
            isBlockedByPolicy = blocked,
            devices = devices,
            isBusy = false
        )
    }

    /**
     * The when covers all four results. setEnabled never passes OK, so that branch is not reached
     * from there.
     */
    private fun messageId(result: KioskNetworkResult): Int = when (result) {
        KioskNetworkResult.OK -> R.string.kiosk_wifi_result_ok
        KioskNetworkResult.NOT_DEVICE_OWNER -> R.string.kiosk_wifi_result_not_owner
        KioskNetworkResult.BLOCKED_BY_POLICY -> R.string.kiosk_toast_bluetooth_restricted
        KioskNetworkResult.FAILED -> R.string.kiosk_bluetooth_toast_failed
    }

    private companion object {
        /** Grace period after a Bluetooth toggle before re-reading the (asynchronous) radio state. */
        const val SETTLE_MILLIS = 2_500L
    }
}
