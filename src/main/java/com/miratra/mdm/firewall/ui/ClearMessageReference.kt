/*
 * Wraps the view model's clearMessage in a bound no-argument callback.
 */
package com.miratra.mdm.firewall.ui

internal fun clearMessageReference(viewModel: FirewallViewModel): () -> Unit =
    viewModel::clearMessage
