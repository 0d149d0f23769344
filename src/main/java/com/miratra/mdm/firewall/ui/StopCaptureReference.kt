/*
 * Exposes the view model's stopCapture as a no-argument callback.
 */
package com.miratra.mdm.firewall.ui

internal fun stopCaptureReference(viewModel: FirewallViewModel): () -> Unit =
    viewModel::stopCapture
