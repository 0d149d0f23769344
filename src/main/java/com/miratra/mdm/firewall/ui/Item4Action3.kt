/*
 * Passes a chosen FirewallPolicyMode to the view model's setMode, keyed by the bound app's package
 * name. The callback needs no extra state.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.model.FirewallPolicyMode

internal class Item4Action3(
    private val viewModel: FirewallViewModel,
    private val app: FirewallAppItem,
) : (FirewallPolicyMode) -> Unit {
    override fun invoke(mode: FirewallPolicyMode) = viewModel.setMode(app.packageName, mode)
}
