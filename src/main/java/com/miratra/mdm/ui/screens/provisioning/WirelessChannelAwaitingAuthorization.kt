package com.miratra.mdm.ui.screens.provisioning

/**
 * Callback that moves the wizard to the awaiting-authorization stage when invoked.
 */
internal class WirelessChannelAwaitingAuthorization(
    private val viewModel: ProvisioningViewModel,
) : () -> Unit {

    override fun invoke() {
        viewModel.showAwaitingAuthorization()
    }
}
