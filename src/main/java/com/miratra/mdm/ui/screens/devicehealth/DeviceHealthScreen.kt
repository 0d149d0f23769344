/*
 * Renders the device health screen from a view model's state flow: a top bar with a refresh
 * action, then a lazy list holding a summary card, fixed groups of device-admin and VPN checks,
 * the active protections and a group of everything that needs attention. DeviceHealthScreen
 * collects uiState and passes it to DeviceHealthContent. That function turns individual status
 * fields into HealthCheck lists, separates out the non-active entries and computes the fraction
 * shown in the summary ring. The row composables map each DeviceHealthStatus to a color, chip
 * style, icon and label through the helpers at the end. statusColor, StatusBadge and labelRes list
 * every status with no else branch, so a new status value must be added to each of them.
 */
package com.miratra.mdm.ui.screens.devicehealth

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material.icons.filled.VpnLock
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.StatusRing
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.tileSlate

@Composable
fun DeviceHealthScreen(
    viewModel: DeviceHealthViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit
) {
    // Collection pauses while the lifecycle is below STARTED, and the delegated state makes every
    // read below recompose when a new value is emitted.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.device_health_title),
                onBack = onNavigateBack,
                actions = {
                    IconButton(onClick = viewModel::refresh, enabled = !state.isRefreshing) {
                        // The button is disabled during a refresh so a second one cannot start,
                        // and a small white spinner takes the icon's place until isRefreshing
                        // turns false.
                        if (state.isRefreshing) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = Color.White,
                                strokeWidth = 2.dp
                            )
                        } else {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = stringResource(R.string.device_health_refresh)
                            )
                        }
                    }
                }
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { innerPadding ->
        if (state.isRefreshing && state.protections.isEmpty()) {
            // The full-screen spinner appears only while refreshing with no protections loaded
            // yet. Once protections exist, a refresh keeps the content on screen and only the top
            // bar spinner shows it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            DeviceHealthContent(state, Modifier.padding(innerPadding))
        }
    }
}

@Composable
private fun DeviceHealthContent(state: DeviceHealthState, modifier: Modifier = Modifier) {
    // Both check lists are rebuilt on every composition from the current state, and their order is
    // the order the rows appear in.
    val deviceChecks = listOf(
        HealthCheck(
            R.string.device_health_device_owner,
            state.deviceOwnerStatus,
            Icons.Default.AdminPanelSettings
        ),
        HealthCheck(
            R.string.device_health_admin_active,
            state.adminActiveStatus,
            Icons.Default.PhoneAndroid
        )
    )
    val vpnChecks = listOf(
        HealthCheck(
            R.string.device_health_vpn_permission,
            state.vpnPermissionStatus,
            Icons.Default.VpnKey
        ),
        HealthCheck(
            R.string.device_health_vpn_always_on,
            state.vpnAlwaysOnStatus,
            Icons.Default.VpnLock
        ),
        HealthCheck(
            R.string.device_health_vpn_active,
            state.vpnActiveStatus,
            Icons.Default.Wifi
        )
    )
    // Any status other than ACTIVE counts as an issue, including UNKNOWN and CHECK_FAILED.
    val issueChecks = (deviceChecks + vpnChecks).filter { it.status != DeviceHealthStatus.ACTIVE }
    val activeProtections = state.activeProtections
    val issueProtections = state.protectionsNeedingAttention
    // The total is the five fixed checks plus every protection.
    val totalItems = deviceChecks.size + vpnChecks.size + state.protections.size
    // Only protections in protectionsNeedingAttention lower the score, so a protection in neither
    // state list still counts as fine. For example, 3 protections, one check failing and one
    // protection needing attention give (8 - 2) / 8 = 0.75.
    val issueCount = issueChecks.size + issueProtections.size
    // Share of checks and protections that need no attention
    val progress = if (totalItems > 0) (totalItems - issueCount).toFloat() / totalItems else 0f

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = ModernUi.screenPadding,
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The icon and text come from state.isHealthy, while the ring fill comes from the computed
        // progress, so the two are derived independently.
        item { SummaryCard(healthy = state.isHealthy, progress = progress) }

        item {
            CheckGroupCard(R.string.device_health_device_admin, deviceChecks)
        }

        item {
            CheckGroupCard(R.string.device_health_vpn, vpnChecks)
        }

        item {
            GroupCard(title = stringResource(R.string.device_health_active_protections)) {
                if (activeProtections.isEmpty()) {
                    EmptyState(
                        icon = Icons.Default.Shield,
                        accent = tileSlate,
                        title = stringResource(R.string.device_health_no_active_protections)
                    )
                } else {
                    // Rows are keyed by protection id so each keeps its composition identity when
                    // the list changes. The "active_" prefix keeps these keys separate from the
                    // "attention_" keys below, and a divider goes before every row except the
                    // first.
                    activeProtections.forEachIndexed { index, health ->
                        key("active_${health.id}") {
                            if (index > 0) RowDivider()
                            ProtectionStatusRow(health, DeviceHealthStatus.ACTIVE)
                        }
                    }
                }
            }
        }

        // The whole attention group is left out when no check or protection has an issue.
        if (issueChecks.isNotEmpty() || issueProtections.isNotEmpty()) {
            item {
                GroupCard(title = stringResource(R.string.device_health_needs_attention)) {
                    issueChecks.forEachIndexed { index, check ->
                        key("check_${check.labelRes}") {
                            if (index > 0) RowDivider()
                            HealthCheckRow(check)
                        }
                    }
                    issueProtections.forEachIndexed { index, health ->
                        key("attention_${health.id}") {
                            // A divider also goes before the first protection when check rows come
                            // before it, so the two lists read as one continuous list.
                            if (index > 0 || issueChecks.isNotEmpty()) RowDivider()
                            // Attention rows show the protection's own displayStatus, whereas the
                            // active group always passes ACTIVE.
                            ProtectionStatusRow(health, health.displayStatus)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SummaryCard(healthy: Boolean, progress: Float) {
    // An unhealthy summary takes the INACTIVE color, which is the theme's error color.
    val color = statusColor(if (healthy) DeviceHealthStatus.ACTIVE else DeviceHealthStatus.INACTIVE)
    SoftCard(modifier = Modifier.fillMaxWidth(), elevation = 4.dp) {
        Row(modifier = Modifier.fillMaxWidth().padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
            StatusRing(progress = progress, color = color, size = 68.dp) {
                Icon(
                    imageVector = if (healthy) Icons.Default.CheckCircle else Icons.Default.Warning,
                    contentDescription = null,
                    tint = color,
                    modifier = Modifier.size(32.dp)
                )
            }
            Spacer(modifier = Modifier.width(16.dp))
            // The title is in the normal surface color when healthy and in the error color
            // otherwise. Its weight lets it fill the width left after the ring and the spacer.
            Text(
                text = stringResource(
                    if (healthy) R.string.device_health_summary_ok
                    else R.string.device_health_summary_attention
                ),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = if (healthy) MaterialTheme.colorScheme.onSurface else color,
                modifier = Modifier.weight(1f)
            )
        }
    }
}

@Composable
private fun CheckGroupCard(@StringRes titleRes: Int, checks: List<HealthCheck>) {
    GroupCard(title = stringResource(titleRes)) {
        // These rows have no keys because the check lists have a fixed size and order.
        checks.forEachIndexed { index, check ->
            if (index > 0) RowDivider()
            HealthCheckRow(check)
        }
    }
}

@Composable
private fun HealthCheckRow(check: HealthCheck) {
    // Check rows use a vector icon from the HealthCheck, while protection rows load a painter from
    // a drawable resource.
    val color = statusColor(check.status)
    ListRow(
        title = stringResource(check.labelRes),
        leadingIcon = check.icon,
        accentColor = color,
        chipStyle = check.status.chipStyle,
        trailing = { StatusBadge(check.status) }
    )
}

/** Row for a protection, shown with the given status. */
@Composable
private fun ProtectionStatusRow(health: ProtectionHealth, status: DeviceHealthStatus) {
    // Color, chip style and badge all follow the passed status rather than any status stored on
    // the protection.
    val color = statusColor(status)
    ListRow(
        title = stringResource(health.titleRes),
        subtitle = stringResource(health.descriptionRes),
        painter = painterResource(health.iconRes),
        accentColor = color,
        chipStyle = status.chipStyle,
        trailing = { StatusBadge(status) }
    )
}

@Composable
private fun StatusBadge(status: DeviceHealthStatus) {
    // CHECK_FAILED shares the warning icon and error color with INACTIVE and differs only in its
    // label.
    val icon = when (status) {
        DeviceHealthStatus.ACTIVE -> Icons.Default.CheckCircle
        DeviceHealthStatus.INACTIVE, DeviceHealthStatus.CHECK_FAILED -> Icons.Default.Warning
        DeviceHealthStatus.UNKNOWN -> Icons.AutoMirrored.Filled.HelpOutline
    }
    StatusPill(
        text = stringResource(status.labelRes),
        color = statusColor(status),
        icon = icon
    )
}

@Composable
private fun statusColor(status: DeviceHealthStatus): Color = when (status) {
    DeviceHealthStatus.ACTIVE -> activeColor
    DeviceHealthStatus.INACTIVE, DeviceHealthStatus.CHECK_FAILED -> MaterialTheme.colorScheme.error
    DeviceHealthStatus.UNKNOWN -> MaterialTheme.colorScheme.onSurfaceVariant
}

/** String resource for the label of a [DeviceHealthStatus]. */
@get:StringRes
private val DeviceHealthStatus.labelRes: Int
    get() = when (this) {
        DeviceHealthStatus.ACTIVE -> R.string.device_health_status_active
        DeviceHealthStatus.INACTIVE -> R.string.device_health_status_inactive
        DeviceHealthStatus.CHECK_FAILED -> R.string.device_health_status_check_failed
        DeviceHealthStatus.UNKNOWN -> R.string.device_health_status_unknown
    }

/** Solid chip for an active status, tinted otherwise. */
private val DeviceHealthStatus.chipStyle: ChipStyle
    get() = when (this) {
        // Because of the else branch, any status added later gets TINTED with no change needed
        // here.
        DeviceHealthStatus.ACTIVE -> ChipStyle.SOLID
        else -> ChipStyle.TINTED
    }
