/*
 * Polls the server every 700 ms until the coroutine is cancelled, copying a changed delivery count
 * into the QR handoff state.
 */
package com.miratra.mdm.ui.screens.provisioning

import com.miratra.mdm.provisioning.qr.LocalApkServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/** Mirrors [LocalApkServer.deliveryCount] onto [QrHandoffState.deliveries] for the UI. */
internal suspend fun ProvisioningViewModel.watchDeliveries(server: LocalApkServer) {
  while (true) {
    delay(700)
    val count = server.deliveryCount
    _uiState.update { state ->
      val handoff = state.qrHandoff
      // An absent handoff or an unchanged count keeps the same state; any count above zero offers
      // self-uninstall.
      if (handoff != null && handoff.deliveries != count) {
        state.copy(qrHandoff = handoff.copy(deliveries = count), selfUninstallOffered = count > 0)
      } else {
        state
      }
    }
  }
}
