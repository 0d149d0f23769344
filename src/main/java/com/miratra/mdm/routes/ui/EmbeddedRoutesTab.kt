/*
 * Renders the routes screen with Jetpack Compose: a scrolling list of notice cards, the built-in
 * routes, the user-built routes and a new-route button, followed by whichever confirmation or
 * editing dialogs are open. EmbeddedRoutesTab keeps only local UI state, in MutableState holders
 * that list items set and dialogs clear. Everything else is read from EmbeddedRoutesUiState and
 * goes back out through the callbacks it is handed. RouteCard draws one route and works out from
 * the route's flags which actions are enabled. ConfirmDialog, AddAppsDialog and RouteEditorDialog
 * collect the user's choice before a callback runs, and the two pickers share SearchField,
 * PickableAppList and the matches filter.
 */
package com.miratra.mdm.routes.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.RemoveCircleOutline
import androidx.compose.material.icons.filled.Route
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.miratra.mdm.routes.data.RouteApplyMode
import com.miratra.mdm.routes.domain.RouteAppPresence
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.routes.model.RouteAppInput
import com.miratra.mdm.ui.components.AppCenterAppIcon
import com.miratra.mdm.ui.theme.IconChip
import com.miratra.mdm.ui.theme.NoticeCard
import com.miratra.mdm.ui.theme.NoticeTone
import com.miratra.mdm.ui.theme.PrimaryButton
import com.miratra.mdm.ui.theme.SecondaryButton
import com.miratra.mdm.ui.theme.SoftCard
import com.miratra.mdm.ui.theme.StatusPill
import com.miratra.mdm.ui.theme.activeColor
import com.miratra.mdm.ui.theme.modernTextFieldColors
import com.miratra.mdm.ui.theme.tileAmber
import com.miratra.mdm.ui.theme.tileBlue
import com.miratra.mdm.ui.theme.tileGreen
import com.miratra.mdm.ui.theme.tileIndigo
import com.miratra.mdm.ui.theme.tileOrange
import com.miratra.mdm.ui.theme.tileRose
import com.miratra.mdm.ui.theme.tileSlate
import com.miratra.mdm.ui.theme.tileTeal
import com.miratra.mdm.ui.theme.tileViolet

/** The colour a route is shown in; a user-built route is always slate. */
fun routeAccent(route: EmbeddedRoute): Color {
    if (route.isCustom) return tileSlate
    val palette = listOf(tileBlue, tileTeal, tileIndigo, tileOrange, tileRose, tileViolet, tileGreen, tileAmber)
    // floorMod keeps the index between 0 and palette.size - 1 even when the hash is negative. A
    // hashCode of -3 gives floorMod(-3, 8) = 5, whereas -3 % 8 would be -3 and throw on the list
    // lookup. The same id always hashes the same, so a route keeps its colour across
    // recompositions.
    return palette[Math.floorMod(route.id.hashCode(), palette.size)]
}

/**
 * The routes list: the built-in routes, then the user's own, each applied as app filtering or
 * network filtering. The host hands in the view model's state and its methods.
 */
@Composable
fun EmbeddedRoutesTab(
    state: EmbeddedRoutesUiState,
    onApplyRoute: (String) -> Unit,
    onApplyNetworkOnlyRoute: (String) -> Unit,
    onReleaseRoute: () -> Unit,
    onReleaseNetworkOnlyRoute: () -> Unit,
    onDownload: (String) -> Unit,
    onCancelDownloads: () -> Unit,
    onToggleApp: (String, String) -> Unit,
    onLoadPickableApps: () -> Unit,
    onAddAppsToRoute: (String, List<PickableApp>) -> Unit,
    onRemoveAppFromRoute: (String, String) -> Unit,
    onSaveCustomRoute: (String?, String, List<PickableApp>) -> Unit,
    onDeleteCustomRoute: (String) -> Unit,
    onReapplySiteLimit: (String) -> Unit,
    onDismissPendingChoice: () -> Unit,
    onClearMessage: () -> Unit,
    onOpenStore: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // These are the local dialog triggers. Each nullable holder names the route a dialog is open
    // for, and each Boolean shows a dialog. List items set them, and the dialogs after the
    // LazyColumn clear them on dismiss. They are remembered, so they survive recomposition but
    // reset when this composable leaves the composition.
    val addAppsTarget = remember { mutableStateOf<EmbeddedRouteState?>(null) }
    val pendingApply = remember { mutableStateOf<EmbeddedRouteState?>(null) }
    val pendingRelease = remember { mutableStateOf(false) }
    val pendingNetworkApply = remember { mutableStateOf<EmbeddedRouteState?>(null) }
    val pendingNetworkRelease = remember { mutableStateOf(false) }
    val showModeInfo = remember { mutableStateOf(false) }
    val editorTarget = remember { mutableStateOf<RouteEditorTarget?>(null) }
    val pendingDelete = remember { mutableStateOf<EmbeddedRoute?>(null) }

    // Each route lands in exactly one of the two lists, split by isCustom, and keeps its order
    // from state.routes. Built-in routes are therefore listed first, and user-built ones come
    // after the separator item.
    val builtIn = state.routes.filterNot { it.route.isCustom }
    val custom = state.routes.filter { it.route.isCustom }
    // A route counts as applied in either mode. RouteCard uses this value to disable network
    // filtering while any route is applied.
    val appliedRouteId = state.activeRouteId ?: state.networkOnlyRouteId
    val pendingChoice = state.pendingChoice

    LazyColumn(
        modifier.fillMaxWidth(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item(content = ComposableSingletonsEmbeddedRoutesTab.`lambda-1`)
        state.message?.let { message ->
            item {
                // The close button only calls onClearMessage, so the card stays until the state
                // drops the message.
                NoticeCard(message, actionContent = { TextButton(onClearMessage) { Text("סגור") } })
            }
        }
        // The sign-in notice depends only on state.requiresPlaySignIn, and its action sends the
        // user to the store through onOpenStore.
        if (state.requiresPlaySignIn) {
            item {
                NoticeCard(
                    "כדי להוריד את אפליקציות המסלול יש להתחבר לחשבון Google Play.",
                    tone = NoticeTone.WARNING,
                    actionContent = { TextButton(onOpenStore) { Text("התחברות ל-Google Play") } },
                )
            }
        }
        // The welcome choice is shown only when its routeId matches a route in the current list.
        // An unknown id simply shows nothing.
        pendingChoice?.let { choice ->
            val chosen = state.routes.firstOrNull { it.route.id == choice.routeId }
            if (chosen != null) {
                item {
                    PendingChoicePanel(
                        chosen, choice.mode, pendingApply, pendingNetworkApply, onDismissPendingChoice,
                    )
                }
            }
        }
        if (state.isDownloading) {
            item { DownloadProgressCard(state, onCancelDownloads) }
        }
        if (state.loading) {
            item(content = ComposableSingletonsEmbeddedRoutesTab.`lambda-15`)
        }
        // Built-in rows are drawn by RouteItemContent. It gets the same callbacks and dialog
        // holders as the custom rows below, but not editorTarget or pendingDelete.
        items(builtIn.size) { index ->
            RouteItemContent(
                builtIn, state, appliedRouteId, pendingChoice, onToggleApp, onLoadPickableApps, onRemoveAppFromRoute,
                onDownload, onReapplySiteLimit, addAppsTarget, pendingApply, pendingRelease, pendingNetworkApply,
                pendingNetworkRelease, showModeInfo,
            )(this, index, currentComposer, 0)
        }
        item(content = ComposableSingletonsEmbeddedRoutesTab.`lambda-3`)
        // User-built rows build RouteCard directly. Each action object is remembered against the
        // callback and route it wraps, so it is rebuilt only when one of those changes. The
        // pending mode goes only to the card whose id matches the welcome choice.
        items(custom.size) { index ->
            val route = custom[index]
            RouteCard(
                route, state, appliedRouteId,
                pendingChoice?.takeIf { it.routeId == route.route.id }?.mode,
                remember(onToggleApp, route) { ToggleAppAction(onToggleApp, route) },
                NoOpAction,
                remember(onRemoveAppFromRoute, route) { RemoveAppAction(onRemoveAppFromRoute, route) },
                remember(onDownload, route) { DownloadRouteSecondAction(onDownload, route) },
                remember(route) { ApplyPendingSecondAction(route, pendingApply) },
                remember { ReleasePendingSecondAction(pendingRelease) },
                remember(route) { ApplyNetworkPendingSecondAction(route, pendingNetworkApply) },
                remember { ReleaseNetworkPendingSecondAction(pendingNetworkRelease) },
                remember { OpenModeInfoSecondAction(showModeInfo) },
                remember(onReapplySiteLimit, route) { ReapplySiteLimitFromListAction(onReapplySiteLimit, route) },
                remember(onLoadPickableApps, route) { OpenEditorAction(onLoadPickableApps, route, editorTarget) },
                remember(route) { DeleteRouteAction(route, pendingDelete) },
            )
        }
        // Starts loading the pickable apps, then opens the editor with no route, which puts it in
        // create mode. While the load runs, PickableAppList shows its loading row.
        item {
            SecondaryButton(
                "מסלול חדש",
                onClick = {
                    onLoadPickableApps()
                    editorTarget.value = RouteEditorTarget(null)
                },
                modifier = Modifier.fillMaxWidth(),
                leadingIcon = Icons.Default.Add,
            )
        }
    }

    // Applying always goes through a confirmation. The dialog reads the route held in pendingApply
    // and calls onApplyRoute with its id only when the user confirms.
    pendingApply.value?.let { route ->
        ConfirmDialog(
            title = "להחיל את \"${route.route.title}\" כסינון אפליקציות?",
            text = "כל האפליקציות שאינן במסלול ואינן חיוניות למכשיר יוסתרו עד שהמסלול יוסר.",
            confirm = "החל",
            onConfirm = { onApplyRoute(route.route.id) },
            onDismiss = { pendingApply.value = null },
        )
    }
    // This dialog mirrors the app-filtering confirmation but is driven by pendingNetworkApply and
    // ends in onApplyNetworkOnlyRoute.
    pendingNetworkApply.value?.let { route ->
        ConfirmDialog(
            title = "להחיל את \"${route.route.title}\" כסינון רשת?",
            text = "כל האפליקציות נשארות במכשיר, ורק אפליקציות המסלול יתחברו לאינטרנט.",
            confirm = "החל",
            onConfirm = { onApplyNetworkOnlyRoute(route.route.id) },
            onDismiss = { pendingNetworkApply.value = null },
        )
    }
    // The release callbacks take no route id, so these dialogs need only a Boolean holder rather
    // than a route.
    if (pendingRelease.value) {
        ConfirmDialog(
            title = "להסיר את המסלול?",
            text = "האפליקציות שהמסלול הסתיר יוצגו שוב.",
            confirm = "הסר",
            onConfirm = onReleaseRoute,
            onDismiss = { pendingRelease.value = false },
        )
    }
    if (pendingNetworkRelease.value) {
        ConfirmDialog(
            title = "להסיר את סינון הרשת?",
            text = "כל האפליקציות יתחברו שוב לאינטרנט.",
            confirm = "הסר",
            onConfirm = onReleaseNetworkOnlyRoute,
            onDismiss = { pendingNetworkRelease.value = false },
        )
    }
    // pendingDelete holds the bare EmbeddedRoute, so the title and id are read from it directly,
    // not through .route.
    pendingDelete.value?.let { route ->
        ConfirmDialog(
            title = "למחוק את \"${route.title}\"?",
            text = "המסלול יימחק מהרשימה.",
            confirm = "מחק",
            onConfirm = { onDeleteCustomRoute(route.id) },
            onDismiss = { pendingDelete.value = null },
        )
    }
    if (showModeInfo.value) {
        AlertDialog(
            onDismissRequest = { showModeInfo.value = false },
            confirmButton = { TextButton({ showModeInfo.value = false }) { Text("הבנתי") } },
            title = { Text("סינון אפליקציות או סינון רשת") },
            text = {
                Text(
                    "סינון אפליקציות משאיר במכשיר רק את אפליקציות המסלול ואת האפליקציות החיוניות. " +
                        "סינון רשת משאיר את כל האפליקציות, ורק אפליקציות המסלול מתחברות לאינטרנט.",
                )
            },
        )
    }
    // onAdd targets the route that was captured when the dialog opened. The dialog closes itself
    // after calling it.
    addAppsTarget.value?.let { target ->
        AddAppsDialog(
            target, state,
            onAdd = { apps -> onAddAppsToRoute(target.route.id, apps) },
            onDismiss = { addAppsTarget.value = null },
        )
    }
    // When target.route is null, a null id goes to onSaveCustomRoute; that null is what tells a
    // new route apart from an edit.
    editorTarget.value?.let { target ->
        RouteEditorDialog(
            target, state,
            onSave = { title, apps -> onSaveCustomRoute(target.route?.id, title, apps) },
            onDismiss = { editorTarget.value = null },
        )
    }
}

/** One route: its apps with their state on the device, and the actions its state allows. */
@Composable
internal fun RouteCard(
    route: EmbeddedRouteState,
    state: EmbeddedRoutesUiState,
    appliedRouteId: String?,
    activePending: RouteApplyMode?,
    onToggle: (String) -> Unit,
    onAddApps: () -> Unit,
    onRemoveApp: (String) -> Unit,
    onDownload: () -> Unit,
    onApply: () -> Unit,
    onRelease: () -> Unit,
    onNetworkApply: () -> Unit,
    onNetworkRelease: () -> Unit,
    onShowModeInfo: () -> Unit,
    onReapplySiteLimit: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // busy locks only this card's own checkboxes, remove and add buttons. anyBusy blocks applying,
    // releasing and downloading on every card while any route has an operation running.
    val busy = state.busyRouteId == route.route.id
    val anyBusy = state.busyRouteId != null
    SoftCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                IconChip(routeAccent(route.route), size = 44.dp, content = ComposableSingletonsEmbeddedRoutesTab.`lambda-4`)
                Column(Modifier.weight(1f)) {
                    Text(route.route.title, style = MaterialTheme.typography.titleMedium)
                    Text(
                        route.route.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (route.route.isCustom) {
                    // Edit and delete are disabled while route.isApplied, so a route in use cannot
                    // be changed or removed from here.
                    IconButton(onEdit, enabled = !route.isApplied, content = ComposableSingletonsEmbeddedRoutesTab.`lambda-5`)
                    IconButton(onDelete, enabled = !route.isApplied, content = ComposableSingletonsEmbeddedRoutesTab.`lambda-6`)
                }
                IconButton(onShowModeInfo, content = ComposableSingletonsEmbeddedRoutesTab.`lambda-18`)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // More than one pill can show at once. The welcome-choice pill uses tileAmber so
                // it stands apart from the active colour.
                if (route.isActive) StatusPill("מוחל כסינון אפליקציות", activeColor)
                if (route.isNetworkOnlyActive) StatusPill("מוחל כסינון רשת", activeColor)
                activePending?.let { StatusPill("נבחר בהגדרה: " + EmbeddedRoutesViewModel.modeLabel(it), tileAmber) }
            }
            route.apps.forEach { app ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The tick reflects app.selected and sends only the package name. Whether it
                    // may change depends on the route's canChangeSelection and on this card not
                    // being busy.
                    Checkbox(
                        checked = app.selected,
                        onCheckedChange = { onToggle(app.packageName) },
                        enabled = route.canChangeSelection && !busy,
                    )
                    AppCenterAppIcon(app.icon, size = 36.dp, iconSize = 28.dp)
                    Column(Modifier.weight(1f)) {
                        Text(app.label, style = MaterialTheme.typography.bodyLarge)
                        // The presence line appears only for apps that are not installed, and it
                        // tells the user which kind of absence applies.
                        if (!app.installed) {
                            Text(
                                presenceLabel(app.presence),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.error,
                            )
                        }
                    }
                    // Only apps marked addedByOperator get a remove button, and only while the
                    // selection may change. Every other app can only be unticked.
                    if (app.addedByOperator && route.canChangeSelection) {
                        IconButton({ onRemoveApp(app.packageName) }, enabled = !busy) {
                            Icon(Icons.Default.RemoveCircleOutline, contentDescription = "הסרה מהמסלול")
                        }
                    }
                }
            }
            // Adding apps is offered on built-in routes only. User-built routes change their apps
            // through the editor instead.
            if (!route.route.isCustom && route.canChangeSelection) {
                TextButton(onAddApps, enabled = !busy) { Text("הוספת אפליקציה למסלול") }
            }
            // When the route's site limit has lapsed, the warning offers onReapplySiteLimit. The
            // button is disabled while this card is busy.
            if (route.siteLimitLapsed) {
                NoticeCard(
                    "הגבלת האתרים של המסלול אינה בתוקף.",
                    tone = NoticeTone.WARNING,
                    actionContent = { TextButton(onReapplySiteLimit, enabled = !busy) { Text("החזרת הגבלת האתרים") } },
                )
            }
            // The download row is hidden once the route is applied. It is clickable only while no
            // route is busy and no download is running, so a second download cannot start on top
            // of the first.
            if (route.missingApps.isNotEmpty() && !route.isApplied) {
                Row(
                    Modifier.fillMaxWidth().clickable(enabled = !anyBusy && !state.isDownloading, onClick = onDownload),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconChip(tileBlue, size = 28.dp, content = ComposableSingletonsEmbeddedRoutesTab.`lambda-19`)
                    Text(
                        "הורדת ${route.missingApps.size} אפליקציות חסרות",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            when {
                // The release buttons replace the apply buttons while this route is active in a
                // mode, and app filtering is checked first.
                route.isActive -> SecondaryButton("הסרת המסלול", onRelease, Modifier.fillMaxWidth(), enabled = !anyBusy)
                route.isNetworkOnlyActive ->
                    SecondaryButton("הסרת סינון הרשת", onNetworkRelease, Modifier.fillMaxWidth(), enabled = !anyBusy)
                else -> {
                    // App filtering needs the route to be ready, or allowed with installed apps
                    // only, and no route busy. It is also blocked while any network-only route is
                    // applied. For example, a route with missing apps but
                    // canApplyWithInstalledOnly true, no busy route and a null networkOnlyRouteId
                    // gets an enabled button.
                    val canApply = (route.isReadyToApply || route.canApplyWithInstalledOnly) && !anyBusy
                    PrimaryButton(
                        "החלה כסינון אפליקציות",
                        onApply,
                        Modifier.fillMaxWidth(),
                        enabled = canApply && state.networkOnlyRouteId == null,
                        isLoading = busy,
                    )
                    // Network filtering needs only a selection, no busy route and no route applied
                    // in either mode. Missing apps do not block it.
                    SecondaryButton(
                        "החלה כסינון רשת",
                        onNetworkApply,
                        Modifier.fillMaxWidth(),
                        enabled = route.hasSelection && !anyBusy && appliedRouteId == null,
                    )
                }
            }
        }
    }
}

/**
 * This when is used as an expression with no else branch, so it must cover every RouteAppPresence
 * case. A new case will not compile until it gets a label here.
 */
private fun presenceLabel(presence: RouteAppPresence): String = when (presence) {
    RouteAppPresence.PRESENT -> "מותקנת"
    RouteAppPresence.PLACEHOLDER_INSTALLED -> "מותקנת גרסה חלקית, נדרשת הורדה"
    RouteAppPresence.RESTORABLE_FROM_IMAGE -> "אפשר לשחזר מהמכשיר"
    RouteAppPresence.ABSENT -> "לא מותקנת"
}

/** The route chosen at welcome, offered for applying in the mode chosen there. */
@Composable
private fun PendingChoicePanel(
    route: EmbeddedRouteState,
    mode: RouteApplyMode,
    pendingApply: MutableState<EmbeddedRouteState?>,
    pendingNetworkApply: MutableState<EmbeddedRouteState?>,
    onDismiss: () -> Unit,
) {
    // The message and the apply button use the same readiness test, so the text asks for a
    // download first exactly when the button is disabled.
    NoticeCard(
        "בהגדרת המכשיר נבחר \"${route.route.title}\" (${EmbeddedRoutesViewModel.modeLabel(mode)}). " +
            if (route.isReadyToApply || route.canApplyWithInstalledOnly) "אפשר להחיל אותו עכשיו."
            else "יש להוריד קודם את האפליקציות החסרות.",
        title = "מסלול שנבחר",
        icon = Icons.Default.Route,
        actionContent = {
            Row {
                TextButton(
                    {
                        // Apply does not apply anything directly. It sets the holder for the
                        // chosen mode, which opens the matching confirmation dialog in
                        // EmbeddedRoutesTab.
                        when (mode) {
                            RouteApplyMode.APPS -> pendingApply.value = route
                            RouteApplyMode.NETWORK -> pendingNetworkApply.value = route
                        }
                    },
                    enabled = route.isReadyToApply || route.canApplyWithInstalledOnly,
                ) { Text("החל") }
                // Dismissing goes straight to onDismissPendingChoice, because the panel keeps no
                // state of its own.
                TextButton(onDismiss, content = ComposableSingletonsEmbeddedRoutesTab.`lambda-2`)
            }
        },
    )
}

/**
 * Shows the running download's name and progress, with a button that cancels the downloads. The
 * name falls back to an empty string when operationDisplayName is null.
 */
@Composable
private fun DownloadProgressCard(state: EmbeddedRoutesUiState, onCancel: () -> Unit) {
    SoftCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("מוריד: " + (state.operationDisplayName ?: ""), style = MaterialTheme.typography.titleSmall)
            // The bar shows real progress only when the total is known, because a zero total would
            // give a non-finite fraction; otherwise it is indeterminate. For example, 25 of 100
            // bytes gives 0.25.
            if (state.operationTotalBytes > 0) {
                LinearProgressIndicator(
                    progress = { state.operationCompletedBytes.toFloat() / state.operationTotalBytes },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            TextButton(onCancel) { Text("ביטול ההורדות") }
        }
    }
}

/**
 * A two-button confirmation shared by the apply, release and delete flows. Both the outside tap
 * and the cancel button call onDismiss.
 */
@Composable
private fun ConfirmDialog(
    title: String,
    text: String,
    confirm: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton({
                // onDismiss runs first, so the holder that opened the dialog is cleared and the
                // dialog closes. onConfirm still has the route it captured when it was built, so
                // clearing first loses nothing.
                onDismiss()
                onConfirm()
            }) { Text(confirm) }
        },
        dismissButton = { TextButton(onDismiss) { Text("ביטול") } },
        title = { Text(title) },
        text = { Text(text) },
    )
}

/** Search, tick and add installed apps (or a package id) to a built-in route. */
@Composable
private fun AddAppsDialog(
    target: EmbeddedRouteState,
    state: EmbeddedRoutesUiState,
    onAdd: (List<PickableApp>) -> Unit,
    onDismiss: () -> Unit,
) {
    // This state is remembered without keys. It starts empty each time the dialog enters
    // composition, because EmbeddedRoutesTab drops the dialog when addAppsTarget is cleared.
    var query by remember { mutableStateOf("") }
    var packageInput by remember { mutableStateOf("") }
    var picked by remember { mutableStateOf(emptyMap<String, PickableApp>()) }
    val onRoute = target.route.packageNames
    // Apps already on the route are left out, so the list cannot add them a second time.
    val shown = state.pickableApps.filter { it.packageName !in onRoute && it.matches(query) }
    // A null result leaves the typed field out of the add. When the input is not blank, a null
    // result also marks the field as an error.
    val typedPackage = RouteAppInput.packageNameFrom(packageInput)
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                {
                    // A typed package becomes a PickableApp with its package name as both of the
                    // first two arguments and no icon. It is added after the ticked apps.
                    val typed = typedPackage?.let { listOf(PickableApp(it, it, null)) }.orEmpty()
                    onAdd(picked.values.toList() + typed)
                    onDismiss()
                },
                enabled = picked.isNotEmpty() || typedPackage != null,
            ) { Text("הוספה") }
        },
        dismissButton = { TextButton(onDismiss) { Text("ביטול") } },
        title = { Text("הוספת אפליקציות ל${target.route.title}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                SearchField(
                    query, { query = it },
                    ComposableSingletonsEmbeddedRoutesTab.`lambda-12`,
                    ComposableSingletonsEmbeddedRoutesTab.`lambda-13`,
                    ComposableSingletonsEmbeddedRoutesTab.`lambda-14`,
                )
                // Picks are keyed by package name, so a second tap removes the entry, and a
                // package can appear in picked only once.
                PickableAppList(state, shown, picked.keys) { app ->
                    picked = if (app.packageName in picked) picked - app.packageName else picked + (app.packageName to app)
                }
                OutlinedTextField(
                    packageInput,
                    { packageInput = it },
                    Modifier.fillMaxWidth(),
                    label = ComposableSingletonsEmbeddedRoutesTab.`lambda-17`,
                    isError = packageInput.isNotBlank() && typedPackage == null,
                    singleLine = true,
                    colors = modernTextFieldColors(),
                )
            }
        },
    )
}

/** Create or edit a user-built route: its name and its apps. */
@Composable
private fun RouteEditorDialog(
    target: RouteEditorTarget,
    state: EmbeddedRoutesUiState,
    onSave: (String, List<PickableApp>) -> Unit,
    onDismiss: () -> Unit,
) {
    val editing = target.route
    // This state is keyed on target. Opening the editor for another route, or for a new one,
    // therefore starts from that target's title and apps rather than the previous edit.
    var title by remember(target) { mutableStateOf(editing?.title.orEmpty()) }
    var query by remember(target) { mutableStateOf("") }
    var picked by remember(target) {
        // An existing route seeds picked from its current apps, with no icons; a new route starts
        // with nothing picked.
        mutableStateOf(editing?.apps?.associate { it.packageName to PickableApp(it.packageName, it.label, null) }.orEmpty())
    }
    // Unlike AddAppsDialog, this list shows every pickable app that matches, including ones
    // already picked.
    val shown = state.pickableApps.filter { it.matches(query) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                {
                    // Saving needs a non-blank title and at least one app. The title is passed
                    // exactly as typed, without trimming.
                    onSave(title, picked.values.toList())
                    onDismiss()
                },
                enabled = title.isNotBlank() && picked.isNotEmpty(),
            ) { Text("שמירה") }
        },
        dismissButton = { TextButton(onDismiss) { Text("ביטול") } },
        title = { Text(if (editing == null) "מסלול חדש" else "עריכת ${editing.title}") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    title,
                    { title = it },
                    Modifier.fillMaxWidth(),
                    label = ComposableSingletonsEmbeddedRoutesTab.`lambda-7`,
                    placeholder = ComposableSingletonsEmbeddedRoutesTab.`lambda-8`,
                    singleLine = true,
                    colors = modernTextFieldColors(),
                )
                SearchField(
                    query, { query = it },
                    ComposableSingletonsEmbeddedRoutesTab.`lambda-9`,
                    ComposableSingletonsEmbeddedRoutesTab.`lambda-10`,
                    ComposableSingletonsEmbeddedRoutesTab.`lambda-11`,
                )
                PickableAppList(state, shown, picked.keys) { app ->
                    picked = if (app.packageName in picked) picked - app.packageName else picked + (app.packageName to app)
                }
            }
        },
    )
}

/**
 * Both pickers share this field. The trailing clear button appears only while the query has text,
 * and it clears the query by sending an empty string through onQueryChange.
 */
@Composable
private fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    label: @Composable () -> Unit,
    leadingIcon: @Composable () -> Unit,
    clearIcon: @Composable () -> Unit,
) {
    OutlinedTextField(
        query,
        onQueryChange,
        Modifier.fillMaxWidth(),
        label = label,
        leadingIcon = leadingIcon,
        trailingIcon = if (query.isNotEmpty()) ({ IconButton({ onQueryChange("") }, content = clearIcon) }) else null,
        singleLine = true,
        colors = modernTextFieldColors(),
    )
}

/**
 * Lists pickable apps in a box capped at 320dp, keyed by package name, which LazyColumn requires
 * to be unique. Loading is checked before emptiness, so the empty-list item does not show while
 * the apps are still loading.
 */
@Composable
private fun PickableAppList(
    state: EmbeddedRoutesUiState,
    shown: List<PickableApp>,
    picked: Set<String>,
    onToggle: (PickableApp) -> Unit,
) {
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 320.dp)) {
        when {
            state.pickableAppsLoading -> item(content = ComposableSingletonsEmbeddedRoutesTab.`lambda-15`)
            shown.isEmpty() -> item(content = ComposableSingletonsEmbeddedRoutesTab.`lambda-16`)
            else -> items(shown.size, key = { shown[it].packageName }) { index ->
                val app = shown[index]
                // The row and its checkbox both call onToggle, so a tap anywhere on the row flips
                // the tick.
                Row(
                    Modifier.fillMaxWidth().clickable { onToggle(app) }.padding(vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(checked = app.packageName in picked, onCheckedChange = { onToggle(app) })
                    AppCenterAppIcon(app.icon, size = 32.dp, iconSize = 26.dp)
                    Text(app.label, Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * A blank query matches every app. Otherwise the trimmed query must appear, ignoring case, in the
 * label or the package name; for example, " maps " matches a label "City Maps".
 */
private fun PickableApp.matches(query: String): Boolean =
    query.isBlank() || label.contains(query.trim(), ignoreCase = true) || packageName.contains(query.trim(), ignoreCase = true)
