/*
 * Exposes the view model's setHistorySearch as a callback taking the search text.
 */
package com.miratra.mdm.firewall.ui

internal fun setHistorySearchReference(viewModel: FirewallViewModel): (String) -> Unit =
    viewModel::setHistorySearch
