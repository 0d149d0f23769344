/*
 * Shows the firewall's Routes and Tracks tabs under one top bar and one status row. The firewall
 * view model's state feeds the status message and every Track card, while a separate routes view
 * model, obtained from Hilt, feeds the Routes tab. The two states are collected independently. The
 * chosen tab index survives recreation through rememberSaveable, and only the selected tab's
 * content is composed. Each Track card works out which packages are mapped to its Track and sends
 * apply and remove requests back to the firewall view model, whose next state recomposes the
 * cards.
 */
package com.miratra.mdm.firewall.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Signpost
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.miratra.mdm.R
import com.miratra.mdm.firewall.model.FirewallTrack
import com.miratra.mdm.firewall.model.FirewallTrackCatalog
import com.miratra.mdm.routes.ui.EmbeddedRoutesTab
import com.miratra.mdm.routes.ui.EmbeddedRoutesViewModel
import com.miratra.mdm.ui.theme.BrandTopBar
import com.miratra.mdm.ui.theme.GroupCard
import com.miratra.mdm.ui.theme.ListRow
import com.miratra.mdm.ui.theme.RowDivider
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SegmentOption
import com.miratra.mdm.ui.theme.SegmentedTabs

/**
 * Routes (the embedded routes tab, which may need the Play sign-in: [onOpenStore]) and Tracks,
 * the bundled site lists an app can be limited to.
 */
@Composable
fun FirewallTracksScreen(onBack: () -> Unit, onOpenStore: () -> Unit, viewModel: FirewallViewModel) {
    // collectAsState recomposes the screen on every new FirewallUiState, so the status row and all
    // Track cards read from the same snapshot.
    val state by viewModel.uiState.collectAsState()
    // hiltViewModel takes this view model from the current ViewModelStoreOwner, not from the
    // firewall view model passed in. It is obtained above the tab branch, so it stays alive while
    // the Tracks tab is shown.
    val routesViewModel: EmbeddedRoutesViewModel = hiltViewModel()
    val routesState by routesViewModel.uiState.collectAsState()
    // Index 0 is Routes and 1 is Tracks, matching the order of the options list below.
    // rememberSaveable keeps the choice across configuration changes.
    var tab by rememberSaveable { mutableStateOf(0) }
    // Keying remember on the view model keeps one wrapper across recompositions and builds a new
    // one only when a different view model instance arrives.
    val clearMessage = remember(viewModel) { FirewallClearMessageRef(viewModel) }

    Scaffold(
        topBar = { BrandTopBar(title = stringResource(R.string.settings_item_firewall_tracks), onBack = onBack) },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // This row shows only the firewall view model's message. Dismissing it clears that
            // message and leaves the routes view model's message alone.
            FirewallMessageRow(state.statusMessage) { clearMessage() }
            SegmentedTabs(
                options = listOf(SegmentOption("מסלולים", Icons.Default.Route), SegmentOption("Tracks", Icons.Default.Signpost)),
                selectedIndex = tab,
                onSelect = { tab = it },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // Only the selected tab is composed, so switching tabs drops the other tab's content
            // and its remembered state from the composition.
            if (tab == 0) {
                // A route from Play needs the store's sign-in first: the tab's notice opens it.
                EmbeddedRoutesTabHost(routesViewModel, routesState) {
                    // The routes view model is told the request was handled before onOpenStore
                    // navigates away from this screen.
                    routesViewModel.onPlaySignInRequestHandled()
                    onOpenStore()
                }
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Tracks come from the static catalog, not from state. Keying by id keeps each
                    // card's remembered picker state attached to its own Track if the catalog
                    // order changes.
                    items(FirewallTrackCatalog.tracks, key = { it.id }) { track -> TrackCard(track, state, viewModel) }
                }
            }
        }
    }
}

/** The routes tab with each of its actions bound to the routes' view model. */
@Composable
private fun EmbeddedRoutesTabHost(
    routesViewModel: EmbeddedRoutesViewModel,
    routesState: com.miratra.mdm.routes.ui.EmbeddedRoutesUiState,
    onOpenStore: () -> Unit,
) {
    // Every action wrapper is remembered against the routes view model, so the lambdas handed to
    // EmbeddedRoutesTab call stable objects. All fifteen are rebuilt together if the view model
    // instance changes.
    val applyRoute = remember(routesViewModel) { ApplyRouteRef(routesViewModel) }
    val applyNetworkOnlyRoute = remember(routesViewModel) { ApplyNetworkOnlyRouteRef(routesViewModel) }
    val releaseRoute = remember(routesViewModel) { ReleaseRouteRef(routesViewModel) }
    val releaseNetworkOnlyRoute = remember(routesViewModel) { ReleaseNetworkOnlyRouteRef(routesViewModel) }
    val prepareRoute = remember(routesViewModel) { PrepareRouteRef(routesViewModel) }
    val toggleApp = remember(routesViewModel) { ToggleAppRef(routesViewModel) }
    val addAppsToRoute = remember(routesViewModel) { AddAppsToRouteRef(routesViewModel) }
    val removeAppFromRoute = remember(routesViewModel) { RemoveAppFromRouteRef(routesViewModel) }
    val saveCustomRoute = remember(routesViewModel) { SaveCustomRouteRef(routesViewModel) }
    val deleteCustomRoute = remember(routesViewModel) { DeleteCustomRouteRef(routesViewModel) }
    val loadPickableApps = remember(routesViewModel) { LoadPickableAppsRef(routesViewModel) }
    val cancelDownloads = remember(routesViewModel) { CancelDownloadsRef(routesViewModel) }
    val dismissPendingChoice = remember(routesViewModel) { DismissPendingChoiceRef(routesViewModel) }
    val clearMessage = remember(routesViewModel) { EmbeddedClearMessageRef(routesViewModel) }
    val reapplySiteLimit = remember(routesViewModel) { ReapplySiteLimitRef(routesViewModel) }
    // Each callback only forwards its arguments to the matching wrapper. onOpenStore is the
    // caller's combined handler, which first marks the sign-in request handled.
    EmbeddedRoutesTab(
        state = routesState,
        onApplyRoute = { applyRoute(it) },
        onApplyNetworkOnlyRoute = { applyNetworkOnlyRoute(it) },
        onReleaseRoute = { releaseRoute() },
        onReleaseNetworkOnlyRoute = { releaseNetworkOnlyRoute() },
        onDownload = { prepareRoute(it) },
        onToggleApp = { routeId, packageName -> toggleApp(routeId, packageName) },
        onAddAppsToRoute = { routeId, apps -> addAppsToRoute(routeId, apps) },
        onRemoveAppFromRoute = { routeId, packageName -> removeAppFromRoute(routeId, packageName) },
        onSaveCustomRoute = { routeId, title, apps -> saveCustomRoute(routeId, title, apps) },
        onDeleteCustomRoute = { deleteCustomRoute(it) },
        onLoadPickableApps = { loadPickableApps() },
        onCancelDownloads = { cancelDownloads() },
        onDismissPendingChoice = { dismissPendingChoice() },
        onClearMessage = { clearMessage() },
        onReapplySiteLimit = { reapplySiteLimit(it) },
        onOpenStore = onOpenStore,
    )
}

/** One Track: what it allows, the apps limited to it (each removable) and a picker to apply it to another app. */
@Composable
private fun TrackCard(track: FirewallTrack, state: FirewallUiState, viewModel: FirewallViewModel) {
    // Picker visibility belongs to this card alone and uses remember, so it resets when the card
    // leaves composition.
    var pickerOpen by remember { mutableStateOf(false) }
    // Rebuilt on every recomposition from the loaded apps. A member with no entry here, for
    // example before the apps finish loading, is titled by its package name.
    val appNames = state.apps.associate { it.packageName to it.name }
    // A package belongs to this card when its mapped Track id resolves in the catalog to this
    // Track; an id the catalog doesn't know gives null and matches no card. For example,
    // {b.app→t1, a.app→t1, c.app→t2} on the t1 card gives [a.app, b.app], sorted by package name.
    val members = state.packageTrackMap.filterValues { FirewallTrackCatalog.byId(it)?.id == track.id }.keys.sorted()
    GroupCard(title = track.name) {
        // The first row describes the Track and lists its domain patterns as stored, joined by
        // commas.
        ListRow(title = track.description, subtitle = track.domains.joinToString(", "), leadingIcon = Icons.Default.Signpost)
        members.forEach { packageName ->
            RowDivider()
            ListRow(
                title = appNames[packageName] ?: packageName,
                subtitle = packageName,
                trailing = {
                    IconButton(onClick = { viewModel.removeTrack(packageName) }) {
                        Icon(Icons.Default.Close, contentDescription = "הסרת המסלול מהאפליקציה")
                    }
                },
            )
        }
        // Because the Box wraps both the button and the menu, the dropdown opens at the button.
        Box(Modifier.padding(14.dp)) {
            SecondaryButton(text = "החלה על אפליקציה", onClick = { pickerOpen = true })
            DropdownMenu(expanded = pickerOpen, onDismissRequest = { pickerOpen = false }) {
                // The picker offers only firewall-eligible apps not already on this Track, ordered
                // by sortedForFirewall. An app mapped to another Track is still listed, and
                // choosing it sends this Track's id to applyTrack.
                state.apps.filter { it.isFirewallEligible && it.packageName !in members }.sortedForFirewall().forEach { app ->
                    DropdownMenuItem(
                        text = { Text(app.name) },
                        onClick = {
                            pickerOpen = false
                            viewModel.applyTrack(app.packageName, track.id)
                        },
                    )
                }
            }
        }
        // The warning shows only while at least one app is limited to this Track.
        if (members.isNotEmpty()) {
            Text(
                stringResource(R.string.firewall_track_warning),
                modifier = Modifier.padding(start = 14.dp, end = 14.dp, bottom = 12.dp),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
