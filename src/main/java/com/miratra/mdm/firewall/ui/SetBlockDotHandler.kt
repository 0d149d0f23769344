package com.miratra.mdm.firewall.ui

private class SetBlockDotHandler(
    private val viewModel: FirewallViewModel,
    private val app: FirewallAppItem,
) : (Boolean) -> Unit {
    /**
     * Forwards the DoT block flag for this app's package name.
     */
    override fun invoke(blocked: Boolean) = viewModel.setBlockDot(app.packageName, blocked)
}
