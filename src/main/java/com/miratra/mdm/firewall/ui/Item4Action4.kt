/*
 * Passes the boolean to the view model's setBlockQuic along with the bound app's package name.
 */
package com.miratra.mdm.firewall.ui

internal class Item4Action4(
    private val viewModel: FirewallViewModel,
    private val app: FirewallAppItem,
) : (Boolean) -> Unit {
    override fun invoke(blocked: Boolean) = viewModel.setBlockQuic(app.packageName, blocked)
}
