package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.miratra.mdm.firewall.model.ConnectionHistory
import com.miratra.mdm.firewall.model.FirewallRule
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.activeColor

/** The rules of one app inside its group card: the app's name, then its rules with delete buttons. */
@Composable
fun ColumnScope.FirewallGroupContent(group: List<FirewallRule>, viewModel: FirewallViewModel) {
    val packageName = group.first().packageName
    val label = remember(packageName) { loadAppLabel(viewModel, packageName) ?: packageName }
    Text(
        label,
        modifier = Modifier.padding(start = 14.dp, end = 14.dp, top = 12.dp),
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold,
    )
    RuleChunkContent(group, viewModel)(this, currentComposer, 0)
}

/** A saved policy whose app is not installed in this profile. */
@Composable
fun BoxScope.FirewallConfigurationSoftCardContent(item: String) {
    Column {
        SoftCardContent(item)(this@FirewallConfigurationSoftCardContent, currentComposer, 0)
        ComposableSingletonsFirewallScreenKt.`lambda$-704117719`(this)
    }
}

/** One history row: the destination, its app, when and how it was decided; tapping blocks it for the app. */
@Composable
fun RecentDestinationRow(history: ConnectionHistory, appLabel: String?, timestamp: String, onClick: () -> Unit) {
    val blocked = history.lastDecision == "BLOCKED"
    ListRow(
        title = history.domain ?: history.destinationIp,
        subtitle = "${appLabel ?: history.packageName} · $timestamp · ${history.protocol}:${history.destinationPort}" +
            " · ${history.lastDecision} ×${history.connectionCount}",
        leadingIcon = when (history.lastDecision) {
            "BLOCKED" -> Icons.Default.Block
            "MONITORED" -> Icons.Default.Visibility
            else -> Icons.Default.CheckCircle
        },
        accentColor = if (blocked) MaterialTheme.colorScheme.error else activeColor,
        chipStyle = ChipStyle.TINTED,
        trailing = {
            if (!blocked) {
                IconButton(onClick = onClick) {
                    Icon(Icons.Default.Block, contentDescription = "חסימת היעד")
                }
            }
        },
    )
}

@Composable
fun ListRowLeading(item: FirewallAppItem) {
    FirewallAppIcon(item)
}

@Composable
fun ListRowHeadline(item: FirewallAppItem) {
    Column {
        Text(item.name, style = MaterialTheme.typography.bodyLarge)
        FirewallAppIneligibleReason(item)
    }
}
