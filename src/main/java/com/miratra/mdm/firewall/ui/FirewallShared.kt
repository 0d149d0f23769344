/*
 * Shared Compose pieces for the firewall screens. A consent effect turns view-model requests into
 * the system VPN consent flow and reports the outcome back through onVpnConsentResult. A conflict
 * card and a master switch change their look when an always-on VPN blocks the firewall. A message
 * row is dismissed on tap, and helpers filter, order and label apps and policy modes.
 * FirewallVpnConsentEffect must stay in composition while requests may arrive, because its
 * launcher and collector live only as long as that composable does.
 */
package com.miratra.mdm.firewall.ui

import android.app.Activity
import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VpnLock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.miratra.mdm.R
import com.miratra.mdm.firewall.model.FirewallPolicyMode
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.utils.VpnConfigRestrictionGuard
import kotlinx.coroutines.flow.collectLatest

/**
 * Listens for [viewModel.vpnConsentRequest] and launches the system VPN
 * consent sheet. The VPN config restriction is lifted before the sheet is
 * launched and re-asserted once the user returns, whether consent was
 * granted or not (see [VpnConfigRestrictionGuard]).
 */
@Composable
fun FirewallVpnConsentEffect(viewModel: FirewallViewModel) {
    val context = LocalContext.current
    // The launcher is registered on every composition, not only when needed. Its callback
    // re-asserts the restriction before reporting, so the view model sees the result only after
    // the restriction is back in place.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        VpnConfigRestrictionGuard.reassertIfLifted(context)
        // Any result code other than RESULT_OK, including the user backing out of the sheet, is
        // reported as refusal.
        viewModel.onVpnConsentResult(result.resultCode == Activity.RESULT_OK)
    }
    // The effect is keyed on the view model, so passing a different instance restarts collection
    // against the new one.
    LaunchedEffect(viewModel) {
        viewModel.vpnConsentRequest.collectLatest {
            // VpnService.prepare returns null when this app already holds VPN consent. Otherwise
            // it returns the intent for the system consent dialog.
            val intent = VpnService.prepare(context)
            if (intent == null) {
                // Already consented -- report success without launching the sheet.
                viewModel.onVpnConsentResult(true)
            } else {
                // The restriction is lifted only on the branch that shows the sheet, and the
                // launcher callback above is the matching re-assert.
                VpnConfigRestrictionGuard.lift(context)
                launcher.launch(intent)
            }
        }
    }
}

@Composable
fun AlwaysOnVpnConflictCard(
    blockingVpnPackage: String?,
    vpnProfileName: String?,
    modifier: Modifier = Modifier,
) {
    // With no blocking package the card renders nothing, so callers can place it unconditionally.
    if (blockingVpnPackage == null) return
    // The profile name is preferred. For example, with a null profile name and package
    // "com.example.vpn", the body shows "com.example.vpn".
    val vpnLabel = vpnProfileName ?: blockingVpnPackage
    val title = stringResource(R.string.firewall_always_on_conflict_title)
    val body = stringResource(R.string.firewall_always_on_conflict_body, vpnLabel)
    NoticeCard(
        text = body,
        modifier = modifier,
        tone = NoticeTone.ERROR,
        title = title,
        icon = Icons.Default.VpnLock,
    )
}

@Composable
fun FirewallMasterSwitch(
    enabled: Boolean,
    pending: Boolean,
    alwaysOnVpnBlocked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Blocked takes precedence over enabled, so enabled=true with alwaysOnVpnBlocked=true gives
    // the error color.
    val accent = when {
        alwaysOnVpnBlocked -> MaterialTheme.colorScheme.error
        enabled -> activeColor
        else -> MaterialTheme.colorScheme.primary
    }
    // The subtitle uses the same precedence as the accent: blocked, then on, then off.
    val subtitle = stringResource(
        when {
            alwaysOnVpnBlocked -> R.string.firewall_master_switch_blocked
            enabled -> R.string.firewall_master_switch_on
            else -> R.string.firewall_master_switch_off
        }
    )
    com.miratra.mdm.ui.theme.GroupCard(
        modifier = modifier,
    ) {
        // The chip is solid only when the firewall is on and not blocked. Every other combination
        // gets the tinted style.
        ListRow(
            title = stringResource(R.string.firewall_master_switch_title),
            subtitle = subtitle,
            leadingIcon = Icons.Default.Shield,
            accentColor = accent,
            chipStyle = if (enabled && !alwaysOnVpnBlocked) ChipStyle.SOLID else ChipStyle.TINTED,
            trailing = {
                if (pending) {
                    // While a change is pending, the spinner replaces the switch, so no further
                    // toggle can be sent until pending clears.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    // For example, blocked and off gives a disabled switch, while blocked and on
                    // keeps it enabled.
                    Switch(
                        checked = enabled,
                        onCheckedChange = onCheckedChange,
                        // A blocked switch stays usable while on, so it can still be turned off.
                        enabled = enabled || !alwaysOnVpnBlocked,
                    )
                }
            },
        )
    }
}

@Composable
fun FirewallMessageRow(message: String?, onDismiss: () -> Unit) {
    // A null message renders nothing, so a caller hides the row by clearing the message.
    if (message == null) return
    // Tapping the card dismisses the message.
    com.miratra.mdm.ui.theme.SoftCard(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp),
        cornerRadius = 20.dp,
        elevation = 2.dp,
        onClick = onDismiss,
    ) {
        androidx.compose.foundation.layout.Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            com.miratra.mdm.ui.theme.IconChip(
                background = MaterialTheme.colorScheme.primary,
                size = 34.dp,
                cornerRadius = 12.dp,
            ) {
                // Both icons in this row are decorative and have no content description. The
                // message text carries the meaning.
                androidx.compose.material3.Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                )
            }
            Spacer(Modifier.width(12.dp))
            // The weight lets the text take the remaining width, so the close icon stays pinned at
            // the end even for long messages.
            androidx.compose.material3.Text(
                message,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
            )
            Spacer(Modifier.width(8.dp))
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Matches by name or package-name substring; an empty query matches everything. */
internal fun FirewallAppItem.matches(normalizedQuery: String): Boolean {
    // Only the name and package are lowercased here, so the caller must pass an already lowercased
    // query. A query containing uppercase letters never matches.
    if (normalizedQuery.isEmpty()) return true
    return name.lowercase().contains(normalizedQuery) ||
        packageName.lowercase().contains(normalizedQuery)
}

/**
 * Puts firewall-eligible apps first, then user apps before system apps,
 * then sorts alphabetically by name.
 */
internal fun List<FirewallAppItem>.sortedForFirewall(): List<FirewallAppItem> =
    sortedWith(
        compareBy<FirewallAppItem> { !it.isFirewallEligible }
            .thenBy { it.isSystemApp }
            .thenBy { it.name.lowercase() },
    )

/** Human-readable label for [FirewallPolicyMode]. */
@Composable
internal fun firewallModeLabel(mode: FirewallPolicyMode): String = stringResource(
    when (mode) {
        // Each policy mode maps to its own string resource for display.
        FirewallPolicyMode.MONITOR_ONLY -> R.string.firewall_mode_monitor_only
        FirewallPolicyMode.BLOCK_ALL -> R.string.firewall_mode_block_all
        FirewallPolicyMode.BLOCKLIST -> R.string.firewall_mode_blocklist
        FirewallPolicyMode.ALLOWLIST -> R.string.firewall_mode_allowlist
        FirewallPolicyMode.DISABLED -> R.string.firewall_mode_disabled
    },
)
