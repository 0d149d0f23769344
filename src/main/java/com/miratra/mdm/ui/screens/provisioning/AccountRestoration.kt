package com.miratra.mdm.ui.screens.provisioning

import com.miratra.mdm.provisioning.adb.AccountGateTransport

import kotlinx.coroutines.flow.update

internal class AccountRestoration(
    private val transport: AccountGateTransport,
    private val viewModel: ProvisioningViewModel,
    private val port: Int?,
) {

    suspend fun run() {
        // Classic and wireless transports need a port, and requireNotNull throws
        // IllegalArgumentException if it is null; root needs none.
        val result = when (transport) {
            AccountGateTransport.CLASSIC_ADB -> viewModel.activator.restoreAccountsWithLocalAdb(
                port = requireNotNull(port),
                onAwaitingAuthorization = {
                    viewModel._uiState.update { it.copy(multimediaStage = MultimediaWizardStage.AWAITING_AUTHORIZATION) }
                },
            )
            AccountGateTransport.WIRELESS_DEBUGGING -> viewModel.activator.restoreAccountsWithWirelessDebugging(
                port = requireNotNull(port),
            )
            AccountGateTransport.ROOT -> viewModel.activator.restoreAccountsWithRoot()
        }
        // Every transport's result goes through the same handler.
        viewModel.handleAccountRestorationResult(result)
    }
}
