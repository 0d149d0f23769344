package com.miratra.mdm.ui.screens.provisioning

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Stores each discovered pairing port and marks pairing as ready in the UI state. */
internal class PairingPortCollector(private val model: ProvisioningViewModel) : FlowCollector<Int> {
  override suspend fun emit(value: Int) {
    // The port is stored before pairingReady is set; later emissions overwrite it.
    model.discoveredPairingPort = value
    model._uiState.update { it.copy(pairingServiceDetected = true) }
  }
}
