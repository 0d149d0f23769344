/*
 * Shows the installed apps, each with a switch that marks it as protected from uninstall, and
 * sends every user action back to the view model. State comes from `viewModel.uiState` and is
 * collected with the lifecycle. The screen filters that list itself on each recomposition, using
 * the selected chip and the search text, then draws one card per remaining app. Search edits go to
 * `setSearch`, chip taps to `setFilter` and switch flips to `setProtected`. A pending message is
 * shown once as a snackbar and then cleared through `clearMessage`.
 */
package com.miratra.mdm.ui.screens.uninstallprotection

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.miratra.mdm.R
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.ChipStyle
import com.miratra.mdm.ui.theme.EmptyState
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.ModernUi
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.modernFilterChipColors
import com.miratra.mdm.ui.theme.modernTextFieldColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UninstallProtectionScreen(
    viewModel: UninstallProtectionViewModel = hiltViewModel(),
    onNavigateBack: () -> Unit
) {
    // Collection runs only while the lifecycle is at least STARTED, so a screen in the background
    // does not keep reading state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // `remember` keeps the same host across recompositions, so a snackbar that is showing or
    // queued survives state updates.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever the message changes. `showSnackbar` suspends until the snackbar
    // is dismissed or times out, so `clearMessage` runs only after that. Resetting the message to
    // null lets the same text show again later, because the key then moves from null back to that
    // text. If a new message arrives while one is showing, this coroutine is cancelled and
    // restarted, and the old run never reaches its own `clearMessage`.
    LaunchedEffect(uiState.message) {
        uiState.message?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearMessage()
        }
    }

    Scaffold(
        topBar = {
            BrandTopBar(
                title = stringResource(R.string.uninstall_protection_title),
                onBack = onNavigateBack
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        val query = uiState.search.trim().lowercase()
        // The query is trimmed and lowercased once, then matched as a substring against both the
        // name and the package. For example, a search of "  Maps " becomes "maps", which matches
        // the name "Maps" and also the package "com.example.maps".
        val filtered = uiState.apps.filter { app ->
            // Outside the "all" filter, only launchable or already protected apps are listed
            val matchesFilter = uiState.filter == UninstallProtectionFilter.ALL ||
                app.hasLauncherEntry || app.isProtected
            // A query that is blank after trimming, such as "   ", lets every app through, and the
            // chip filter alone decides.
            val matchesSearch = query.isEmpty() ||
                app.appName.lowercase().contains(query) ||
                app.packageName.lowercase().contains(query)
            matchesFilter && matchesSearch
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = ModernUi.screenPadding,
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Lazy list keys must be unique, and a duplicate key throws. The fixed "header:" keys
            // sit next to the package-name keys of the app rows.
            item(key = "header:intro") {
                Text(
                    text = stringResource(R.string.uninstall_protection_description),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // The warning row appears only without device owner rights, which is also when every
            // switch below is disabled.
            if (!uiState.isDeviceOwner) {
                item(key = "header:owner") {
                    DeviceOwnerMissingCard(modifier = Modifier.fillMaxWidth())
                }
            }

            item(key = "header:search") {
                OutlinedTextField(
                    value = uiState.search,
                    onValueChange = viewModel::setSearch,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.search)) },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    shape = RoundedCornerShape(ModernUi.fieldCorner),
                    colors = modernTextFieldColors()
                )
            }

            item(key = "header:filter") {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Tapping a chip only calls `setFilter`. The list changes when the new filter
                    // comes back in `uiState` and `filtered` is computed again. The count shown in
                    // each label comes from state, not from `filtered`.
                    FilterChip(
                        selected = uiState.filter == UninstallProtectionFilter.LAUNCHABLE,
                        onClick = { viewModel.setFilter(UninstallProtectionFilter.LAUNCHABLE) },
                        label = { Text(stringResource(R.string.uninstall_protection_filter_launchable, uiState.launchableCount)) },
                        shape = RoundedCornerShape(50),
                        colors = modernFilterChipColors()
                    )
                    FilterChip(
                        selected = uiState.filter == UninstallProtectionFilter.ALL,
                        onClick = { viewModel.setFilter(UninstallProtectionFilter.ALL) },
                        label = { Text(stringResource(R.string.uninstall_protection_filter_all, uiState.apps.size)) },
                        shape = RoundedCornerShape(50),
                        colors = modernFilterChipColors()
                    )
                }
            }

            // While loading, a single placeholder row takes the place of all app rows. `filtered`
            // is still computed in this case but is not drawn.
            if (uiState.isLoading) {
                item(key = "header:loading") {
                    ModernEmptyState(
                        icon = Icons.Default.Search,
                        title = stringResource(R.string.uninstall_protection_loading),
                        description = stringResource(R.string.uninstall_protection_subtitle),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            } else {
                // Rows are keyed by package name, so each package may appear only once in
                // `uiState.apps`. A repeated package would break the unique-key rule.
                items(filtered, key = { it.packageName }) { app ->
                    ProtectedAppCard(
                        item = app,
                        enabled = uiState.isDeviceOwner,
                        onToggle = { viewModel.setProtected(app.packageName, it) }
                    )
                }
            }
        }
    }
}

/**
 * Draws one app row whose icon, accent colour and chip style all follow `isProtected`. The system
 * badge appears only for system apps. The switch shows the item's current state and passes the
 * requested value to `onToggle`. It changes only once updated state arrives from the view model.
 */
@Composable
private fun ProtectedAppCard(
    item: ProtectedAppItem,
    enabled: Boolean,
    onToggle: (Boolean) -> Unit
) {
    SoftCard(Modifier.fillMaxWidth(), 20.dp, 1.dp) {
        ListRow(
            title = item.appName,
            subtitle = item.packageName,
            leadingIcon = if (item.isProtected) Icons.Default.Lock else Icons.Default.LockOpen,
            accentColor = if (item.isProtected) activeColor else MaterialTheme.colorScheme.outline,
            chipStyle = if (item.isProtected) ChipStyle.SOLID else ChipStyle.TINTED,
            badge = if (item.isSystemApp) {
                { Text(stringResource(R.string.system_app_badge)) }
            } else null,
            trailing = {
                Switch(
                    checked = item.isProtected,
                    enabled = enabled,
                    onCheckedChange = onToggle
                )
            }
        )
    }
}

/** Says that protecting apps needs device owner rights; the switches stay disabled meanwhile. */
@Composable
private fun DeviceOwnerMissingCard(modifier: Modifier = Modifier) {
    NoticeCard(stringResource(R.string.uninstall_protection_requires_owner), modifier, NoticeTone.ERROR)
}

/**
 * Wraps `EmptyState` in a `Box` so that the caller's modifier, such as full width, still applies,
 * because `EmptyState` is called here without a modifier.
 */
@Composable
private fun ModernEmptyState(
    icon: ImageVector,
    title: String,
    description: String,
    modifier: Modifier = Modifier
) {
    Box(modifier) { EmptyState(title, icon, description) }
}
