/*
 * Exposes the view model's setHistoryDecisionFilter as a filter-taking callback.
 */
package com.miratra.mdm.firewall.ui

internal fun setHistoryDecisionFilterReference(viewModel: FirewallViewModel): (HistoryDecisionFilter) -> Unit =
    viewModel::setHistoryDecisionFilter
