/*
 * Forwards to the view model's current always-on VPN conflict text, which may be null.
 */
package com.miratra.mdm.firewall.ui

internal class AlwaysOnVpnConflictReader(private val viewModel: FirewallViewModel) {
    suspend fun read(): String? = viewModel.currentAlwaysOnVpnConflict()
}
