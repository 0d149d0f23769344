/*
 * Exposes the view model's quickBlock as a callback taking a connection history entry.
 */
package com.miratra.mdm.firewall.ui

import com.miratra.mdm.firewall.model.ConnectionHistory

internal fun quickBlockReference(viewModel: FirewallViewModel): (ConnectionHistory) -> Unit =
    viewModel::quickBlock
