package com.miratra.mdm.ui.screens.provisioning

import com.miratra.mdm.provisioning.LocalProvisioningSnapshot
import com.miratra.mdm.provisioning.WirelessDebugService
import com.miratra.mdm.provisioning.adb.ClassicChannelRequest
import com.miratra.mdm.utils.FileLogger

import kotlinx.coroutines.flow.update

internal class AutomaticActivationAwaitingAuthorization(
    private val viewModel: ProvisioningViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.showAwaitingAuthorization()
    }
}

internal class AutomaticActivation(
    private val device: LocalProvisioningSnapshot,
    private val localPort: Int?,
    private val viewModel: ProvisioningViewModel,
) {

    /**
     * Tries a local port first, then a wireless debugging port, and only then requests the classic
     * channel.
     */
    suspend fun run() {
        // The wireless debugging port is only searched for when no local port is known.
        val wirelessPort: Int? = device.wirelessDebugPorts.connectPort
            ?: if (localPort == null) viewModel.wirelessDebugLocator.findPort(
                WirelessDebugService.CONNECT,
                8000L,
            ) else null

        FileLogger.log("Provisioning", "automatic activation: localPort=$localPort wirelessPort=$wirelessPort")

        when {
            // A known local port wins even when a wireless port was also found.
            localPort != null -> viewModel.handleActivationResult(
                viewModel.activator.activateWithLocalAdb(
                    port = localPort,
                    autoPilot = true,
                    onAwaitingAuthorization = {
                        viewModel._uiState.update { it.copy(multimediaStage = MultimediaWizardStage.AWAITING_AUTHORIZATION) }
                    },
                ),
            )

            wirelessPort != null -> viewModel.handleActivationResult(
                viewModel.activator.activateWithWirelessDebugging(
                    port = wirelessPort,
                    autoPilot = true,
                    onAwaitingAuthorization = AutomaticActivationAwaitingAuthorization(viewModel),
                ),
            )

            else -> {
                // Reached only when neither a local nor a wireless port is available.
                val request = viewModel.classicChannelOpener.request()
                FileLogger.log("Provisioning", "classic channel request: $request")
                when (request) {
                    ClassicChannelRequest.ACCEPTED,
                    ClassicChannelRequest.ALREADY_DECLARED,
                    -> {
                        // Accepted and already-declared requests both wait up to 4000 ms; null
                        // means the port did not open in time.
                        val classicPort = viewModel.awaitClassicChannel(timeoutMillis = 4000L)
                        if (classicPort != null) {
                            viewModel.activateOverClassicChannel(classicPort)
                        } else {
                            // Without a classic port, the user is asked to restart USB debugging,
                            // and any earlier error is cleared so the stage shows no stale
                            // message.
                            FileLogger.log("Provisioning", "Classic port not open yet; asking for a USB debugging restart.")
                            viewModel._uiState.update {
                                it.copy(
                                    multimediaStage = MultimediaWizardStage.RESTART_USB_DEBUGGING,
                                    multimediaError = null,
                                )
                            }
                            viewModel.awaitUsbDebuggingRestart(device)
                        }
                    }

                    // A refusal does not end provisioning; it continues with the refusal recorded
                    // as the cause.
                    ClassicChannelRequest.REFUSED -> viewModel.continueWithoutClassicChannel(
                        device = device,
                        cause = MultimediaWizardError.CLASSIC_CHANNEL_REFUSED,
                    )
                }
            }
        }
    }
}
