/*
 * Passes a selection toggle to the view model's setSelected, keyed by the bound app's package
 * name.
 */
package com.miratra.mdm.firewall.ui

internal class Item16Action2(
    private val viewModel: FirewallViewModel,
    private val app: FirewallAppItem,
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) = viewModel.setSelected(app.packageName, selected)
}
