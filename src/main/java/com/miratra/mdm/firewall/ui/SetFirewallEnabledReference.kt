/*
 * Exposes the view model's setFirewallEnabled as a Boolean-taking callback.
 */
package com.miratra.mdm.firewall.ui

internal fun setFirewallEnabledReference(viewModel: FirewallViewModel): (Boolean) -> Unit =
    viewModel::setFirewallEnabled
