/*
 * Drives a route-selection screen by keeping one EmbeddedRoutesUiState in a StateFlow that every
 * action reads and rewrites through copy. Most actions first mark a route busy through
 * busyRouteId, do repository or applier work off the main thread, and call rescan or refresh to
 * rebuild the route list. They then clear busy and leave a one-shot message for the UI to show and
 * clear. Preparing a route restores apps from the system image first, then queues the rest as Play
 * installs or updates through the update runner, whose state and events are mirrored in from init.
 */
package com.miratra.mdm.routes.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miratra.mdm.ministore.data.MiniStoreRepository
import com.miratra.mdm.ministore.install.MiniStoreUpdateRunner
import com.miratra.mdm.ministore.install.UpdateJob
import com.miratra.mdm.ministore.play.PlayAccountSession
import com.miratra.mdm.routes.data.RouteApplyMode
import com.miratra.mdm.routes.data.RouteRepository
import com.miratra.mdm.routes.domain.EmbeddedRouteApplier
import com.miratra.mdm.routes.domain.RouteAppPresence
import com.miratra.mdm.routes.domain.RouteNetworkApplier
import com.miratra.mdm.routes.domain.RouteSiteRestriction
import com.miratra.mdm.routes.model.EmbeddedRoute
import com.miratra.mdm.utils.log.Log
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

/**
 * Two appliers act at different levels: applier blocks apps outside a route, networkApplier only
 * cuts network access, and each reports its own active route id.
 */
@HiltViewModel
class EmbeddedRoutesViewModel @Inject constructor(
    @ApplicationContext internal val context: Context,
    internal val applier: EmbeddedRouteApplier,
    private val networkApplier: RouteNetworkApplier,
    internal val routeRepository: RouteRepository,
    internal val siteRestriction: RouteSiteRestriction,
    private val storeRepository: MiniStoreRepository,
    private val updateRunner: MiniStoreUpdateRunner,
    private val accountSession: PlayAccountSession,
) : ViewModel() {

    /**
     * Internal rather than private, so code in the same module can read and update the state
     * alongside this class's methods.
     */
    internal val _uiState = MutableStateFlow(EmbeddedRoutesUiState())
    val uiState: StateFlow<EmbeddedRoutesUiState> = _uiState.asStateFlow()

    // Runs selection saves one at a time, in the order they were launched.
    private val selectionSaveDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * Both calls only launch coroutines on viewModelScope, so construction returns before the
     * first scan or runner value arrives.
     */
    init {
        refresh()
        observeRunner()
    }

    /** Clears the one-shot message. */
    fun clearMessage() {
        _uiState.update { it.copy(message = null) }
    }

    /** רענון ידני במידת הצורך. */
    fun refresh() {
        viewModelScope.launch { rescan() }
    }

    /**
     * Returns the freshly built route list so callers such as prepareRoute can inspect the new
     * per-route state directly. The active ids are read first and passed into rescanBody, and its
     * returned pair is what the UI state records.
     */
    private suspend fun rescan(): List<EmbeddedRouteState> {
        val active = applier.activeRouteId()
        val networkOnly = networkApplier.activeRouteId()
        // Builds the per-route state off the main thread, together with the active route ids.
        val (routes, signed) = withContext(Dispatchers.IO) { rescanBody(active, networkOnly) }
        // Logs one entry per route, e.g. "r1=com.a:ABSENT,com.b:PLACEHOLDER_INSTALLED | r2=", an
        // empty tail meaning no selected apps.
        Log.i(TAG, "route scan: " + routes.joinToString(" | ") { routeState ->
            routeState.route.id + "=" + routeState.selectedApps.joinToString(",") { app ->
                app.packageName + ":" + app.presence
            }
        })
        val pending = withContext(Dispatchers.IO) { routeRepository.pendingChoice() }
        val (activeRouteId, networkOnlyRouteId) = signed
        // A null email here is how prepareRoute later detects that no Play account is signed in.
        val playAccount = accountSession.signedInEmail()
        // Drop the pending choice when its route is no longer in the list.
        val pendingFromAdminRoute = pending?.takeIf { request ->
            routes.any { it.route.id == request.routeId }
        }
        // Leaves busyRouteId and message untouched, so callers decide when the busy marker and the
        // notice change.
        _uiState.update {
            it.copy(
                loading = false,
                routes = routes,
                activeRouteId = activeRouteId,
                networkOnlyRouteId = networkOnlyRouteId,
                playAccount = playAccount,
                pendingChoice = pendingFromAdminRoute,
            )
        }
        return routes
    }

    /** The UI reports it received [EmbeddedRoutesUiState.requiresPlaySignIn] and opened the sign-in flow. */
    fun onPlaySignInRequestHandled() {
        _uiState.update { it.copy(requiresPlaySignIn = false) }
    }

    /** The operator changes whether one specific app is selected for the route. */
    fun toggleApp(routeId: String, packageName: String) {
        // Reads a snapshot of the state; an unknown route, a route that cannot change selection,
        // or one that is busy makes the tap a no-op.
        val state = _uiState.value
        val route = state.routes.firstOrNull { it.route.id == routeId }
        if (route?.canChangeSelection != true || state.busyRouteId == routeId) return
        // The new selection is built from the route's currently selected apps, e.g. {a, b}
        // toggling b gives {a}, toggling c gives {a, b, c}.
        val selected = route.selectedApps.map { it.packageName }.toMutableSet()
        if (packageName in selected) selected.remove(packageName) else selected.add(packageName)
        // Updates the selected flags in place without a rescan, so the checkbox changes at once
        // before the save finishes.
        _uiState.update { state ->
            state.copy(
                routes = state.routes.map {
                    if (it.route.id == routeId) {
                        it.copy(apps = it.apps.map { app ->
                            app.copy(selected = app.packageName in selected)
                        })
                    } else {
                        it
                    }
                },
            )
        }
        // Each save carries the whole set rather than a delta, and the single-threaded dispatcher
        // keeps rapid toggles in order, so the last tap's set is what ends up stored.
        viewModelScope.launch(selectionSaveDispatcher) {
            routeRepository.saveSelection(routeId, selected)
        }
    }

    /** Adds apps picked by the operator to the route. */
    fun addAppsToRoute(routeId: String, apps: List<PickableApp>) {
        val route = _uiState.value.routes.firstOrNull { it.route.id == routeId }
        // Same guards as toggleApp, plus an empty pick list, which would have nothing to add.
        if (route?.canChangeSelection != true || apps.isEmpty() || _uiState.value.busyRouteId == routeId) return
        _uiState.update { it.copy(busyRouteId = routeId, message = null) }
        viewModelScope.launch {
            // The repository skips apps already on the route, so only the new ones come back.
            val newlyAdded = withContext(Dispatchers.IO) { addAppsToRouteAdded(routeId, apps) }
            // Rescans before clearing busy, so the route becomes interactive again only once the
            // list shows the new apps.
            rescan()
            _uiState.update {
                it.copy(
                    busyRouteId = null,
                    message = when (newlyAdded.size) {
                        0 -> "האפליקציות שבחרת כבר נמצאות ב${route.route.title}."
                        1 -> "${newlyAdded.single().label} נוספה ל${route.route.title}."
                        else -> "${newlyAdded.size} אפליקציות נוספו ל${route.route.title}."
                    },
                )
            }
        }
    }

    /** Removes an app the operator added to the route. */
    fun removeAppFromRoute(routeId: String, packageName: String) {
        val route = _uiState.value.routes.firstOrNull { it.route.id == routeId } ?: return
        val app = route.apps.firstOrNull { it.packageName == packageName } ?: return
        // Only apps whose addedByOperator flag is set may be removed; the route's own apps stay.
        if (!route.canChangeSelection || !app.addedByOperator || _uiState.value.busyRouteId == routeId) return
        _uiState.update { it.copy(busyRouteId = routeId, message = null) }
        viewModelScope.launch {
            withContext(Dispatchers.IO) { removeAppFromRouteBody(routeId, packageName) }
            rescan()
            _uiState.update {
                it.copy(
                    busyRouteId = null,
                    message = "${app.label} הוסרה מ${route.route.title}.",
                )
            }
        }
    }

    /**
     * Brings the route's missing apps onto the device without applying the route:
     * apps kept in the system image are restored, the rest are queued through Play.
     */
    fun prepareRoute(routeId: String) {
        // Busy is set before the coroutine starts so the UI reflects it immediately, and every
        // early return below clears it again.
        _uiState.update { it.copy(busyRouteId = routeId, message = null) }
        viewModelScope.launch {
            val current = _uiState.value.routes.firstOrNull { it.route.id == routeId } ?: run {
                clearBusy()
                return@launch
            }
            // A route that is already ready, or has nothing selected, has nothing to prepare.
            if (current.isReadyToApply || !current.hasSelection) {
                clearBusy()
                return@launch
            }

            // Image restores run one after another and all complete before the rescan that
            // re-reads app presence.
            current.missingApps
                .filter { it.presence == RouteAppPresence.RESTORABLE_FROM_IMAGE }
                .forEach { applier.restoreFromSystemImage(it.packageName) }

            // Uses the returned list rather than _uiState so the check below sees presence after
            // the restores.
            val afterRestore = rescan().firstOrNull { it.route.id == routeId } ?: run {
                clearBusy()
                return@launch
            }
            if (afterRestore.isReadyToApply) {
                // The system image supplied everything the route was missing.
                _uiState.update {
                    it.copy(busyRouteId = null, message = "אפליקציות המסלול שוחזרו מהמכשיר. אפשר להחיל את המסלול.")
                }
                return@launch
            }

            // Without a signed-in Play account nothing can be downloaded: ask for sign-in.
            if (accountSession.signedInEmail() == null) {
                _uiState.update { it.copy(busyRouteId = null, requiresPlaySignIn = true) }
                return@launch
            }
            // Example: missing x ABSENT, y RESTORABLE_FROM_IMAGE (restore did not take) and z
            // PLACEHOLDER_INSTALLED give toInstall {x, y} and toUpdate {z}; any other presence is
            // not queued.
            val grouped = afterRestore.missingApps.groupBy { it.presence }
            val toInstall = grouped.labelsOf(
                RouteAppPresence.ABSENT,
                RouteAppPresence.RESTORABLE_FROM_IMAGE,
            )
            // Installed placeholders need the real build from Play.
            val toUpdate = grouped.labelsOf(RouteAppPresence.PLACEHOLDER_INSTALLED)
            queueFromPlay(routeId, toInstall, toUpdate)
        }
    }

    /** Queues the route's `missing` apps for silent install/update through Play. */
    private suspend fun queueFromPlay(
        routeId: String,
        toInstall: Map<String, String>,
        toUpdate: Map<String, String>,
    ) {
        // submitted counts jobs the runner accepted; unresolved counts packages Play did not
        // return a candidate for.
        var submitted = 0
        var unresolved = 0

        if (toInstall.isNotEmpty()) {
            // A failed install lookup ends the method with an error message and clears busy, so
            // updates are not queued either; a failed update lookup below only adds to unresolved.
            runCatching { storeRepository.findInstallCandidates(toInstall.keys) }.fold(
                onSuccess = { candidates ->
                    unresolved += (toInstall.keys - candidates.keys).size
                    candidates.forEach { (packageName, app) ->
                        // Queue under the route's label when it has one.
                        val label = toInstall[packageName] ?: app.displayName
                        // submit returns whether the job was accepted; only accepted jobs count.
                        if (updateRunner.submit(UpdateJob.FreshInstall(packageName, label, app))) submitted++
                    }
                },
                onFailure = { err ->
                    Log.w(TAG, "could not resolve route installs: ${err.javaClass.simpleName}")
                    _uiState.update {
                        it.copy(busyRouteId = null, message = "לא ניתן לאתר את אפליקציות המסלול. יש לוודא חיבור לאינטרנט וחשבון Google מחובר.")
                    }
                    return
                },
            )
        }

        if (toUpdate.isNotEmpty()) {
            runCatching { storeRepository.findUpdateCandidates(toUpdate.keys) }.fold(
                onSuccess = { candidates ->
                    unresolved += (toUpdate.keys - candidates.keys).size
                    candidates.forEach { (packageName, app) ->
                        val label = toUpdate[packageName] ?: app.displayName
                        if (updateRunner.submit(UpdateJob.Managed(packageName, label, app))) submitted++
                    }
                },
                onFailure = {
                    unresolved += toUpdate.size
                    Log.w(TAG, "could not resolve the real build for a placeholder route app")
                },
            )
        }

        // Example: 2 submitted and 1 unresolved keeps the route busy and reports the download
        // started with one app unavailable; 0 and 0 clears busy and reports nothing to download.
        _uiState.update {
            it.copy(
                // The route stays busy while submitted downloads run.
                busyRouteId = if (submitted > 0) routeId else null,
                message = when {
                    submitted > 0 && unresolved > 0 ->
                        "ההורדה החלה. $unresolved אפליקציות אינן זמינות בחשבון המחובר."
                    submitted > 0 -> "ההורדה החלה"
                    unresolved > 0 ->
                        "לא ניתן להוריד את אפליקציות המסלול מהחשבון המחובר"
                    else -> "לא נמצאה אפליקציה להורדה"
                },
            )
        }
    }

    private fun clearBusy() {
        _uiState.update { it.copy(busyRouteId = null) }
    }

    /**
     * Flattens the lists for the given presences into packageName to label; a presence with no
     * entry contributes nothing, and a repeated package keeps its last label.
     */
    private fun Map<RouteAppPresence, List<RouteAppState>>.labelsOf(
        vararg presences: RouteAppPresence,
    ): Map<String, String> = presences.flatMap { this[it].orEmpty() }
        .associate { it.packageName to it.label }

    /** The route with its saved selection, or null when it has no apps to apply. */
    private suspend fun pickedRoute(routeId: String): EmbeddedRoute? = withContext(Dispatchers.IO) {
        val route = routeRepository.byId(routeId) ?: return@withContext null
        val effective = routeRepository.withSelection(route)
        effective.takeIf { effective.apps.isNotEmpty() }
    }

    /** Applies the route: apps outside it and the device's essential apps are blocked. */
    fun applyRoute(routeId: String) {
        _uiState.update { it.copy(busyRouteId = routeId, message = null) }
        viewModelScope.launch {
            val route = pickedRoute(routeId) ?: run {
                clearBusy()
                return@launch
            }
            // runCatching turns any failure of apply into a Result so busy is cleared on both
            // paths.
            val result = runCatching { applier.apply(route) }
            // This refresh runs whatever the outcome; the success path refreshes again after
            // consuming the pending choice so the panel's removal is also reflected.
            refresh()
            result.onSuccess { summary ->
                // The admin choice was just applied: dismiss its notice.
                consumePendingChoice(routeId)
                refresh()
                _uiState.update {
                    it.copy(
                        busyRouteId = null,
                        message = if (summary.isSuccess) {
                            "\"${route.title}\" הוחל. ${summary.affected} אפליקציות נחסמו, ונשארו רק אפליקציות המסלול והאפליקציות החיוניות למכשיר."
                        } else {
                            "המסלול הוחל, אך ${summary.failed.size} אפליקציות לא נחסמו. יש לבדוק אותן ברשימת האפליקציות החסומות."
                        },
                    )
                }
            }
            result.onFailure { error ->
                _uiState.update {
                    // Falls back to a fixed message when the exception carries none.
                    it.copy(busyRouteId = null, message = error.message ?: "לא ניתן להחיל את המסלול")
                }
            }
        }
    }

    /** Applies the route at the network level only; no app is blocked. */
    fun applyNetworkOnlyRoute(routeId: String) {
        _uiState.update { it.copy(busyRouteId = routeId, message = null) }
        viewModelScope.launch {
            val route = pickedRoute(routeId) ?: run {
                clearBusy()
                return@launch
            }
            // Same flow as applyRoute but without a summary, so success always reports the route
            // as applied to the network.
            val result = runCatching { networkApplier.apply(route) }
            result.onSuccess {
                consumePendingChoice(routeId)
                refresh()
                _uiState.update {
                    it.copy(
                        busyRouteId = null,
                        message = "\"${route.title}\" הוחל על הרשת. שאר האפליקציות נשארות במכשיר ופועלות ללא חיבור לרשת.",
                    )
                }
            }
            result.onFailure { error ->
                _uiState.update {
                    it.copy(busyRouteId = null, message = error.message ?: "לא ניתן להחיל את חסימת הרשת")
                }
            }
        }
    }

    /** Releases the network-only route. */
    fun releaseNetworkOnlyRoute() {
        // Marks busy whichever route is currently network-only, which may be null when none is
        // active.
        _uiState.update { it.copy(busyRouteId = it.networkOnlyRouteId, message = null) }
        viewModelScope.launch {
            val result = runCatching { networkApplier.release() }
            result.onSuccess {
                refresh()
                _uiState.update {
                    it.copy(
                        busyRouteId = null,
                        message = "חסימת הרשת הוסרה. כל האפליקציות מחוברות שוב.",
                    )
                }
            }
            result.onFailure { error ->
                _uiState.update {
                    it.copy(busyRouteId = null, message = error.message ?: "לא ניתן להסיר את חסימת הרשת")
                }
            }
        }
    }

    /**
     * Releases the app-level route and reports how many apps were released, or how many could not
     * be, from the returned summary.
     */
    fun releaseRoute() {
        // Marks the currently active app-level route busy, which may be null.
        _uiState.update { it.copy(busyRouteId = it.activeRouteId, message = null) }
        viewModelScope.launch {
            val result = runCatching { applier.release() }
            result.onSuccess { summary ->
                refresh()
                _uiState.update {
                    it.copy(
                        busyRouteId = null,
                        message = if (summary.isSuccess) {
                            "המסלול הוסר. ${summary.affected} אפליקציות שוחררו."
                        } else {
                            "המסלול הוסר, אך ${summary.failed.size} אפליקציות לא שוחררו."
                        },
                    )
                }
            }
            result.onFailure { error ->
                _uiState.update {
                    it.copy(busyRouteId = null, message = error.message ?: "לא ניתן להסיר את המסלול")
                }
            }
        }
    }

    /** Re-pushes the route's site restriction. */
    fun reapplySiteLimit(routeId: String) {
        _uiState.update { it.copy(busyRouteId = routeId, message = null) }
        viewModelScope.launch {
            // Busy is cleared whatever reapplySiteLimitBody does; this method itself sets no
            // message.
            reapplySiteLimitBody(routeId)
            clearBusy()
        }
    }

    /** Dismisses the pending admin choice panel (a confirmed choice is consumed by applying it). */
    fun dismissPendingChoice() {
        _uiState.update { it.copy(pendingChoice = null) }
        // Clears the panel at once and the stored choice afterwards on IO, without waiting for the
        // write.
        viewModelScope.launch(Dispatchers.IO) { routeRepository.setPendingChoice(null) }
    }

    /** Clears the admin choice the operator just applied, from panel and disk alike. */
    private suspend fun consumePendingChoice(routeId: String) {
        // Only the choice for the route just applied is consumed; applying a different route keeps
        // the admin's pending choice.
        if (_uiState.value.pendingChoice?.routeId != routeId) return
        withContext(Dispatchers.IO) { routeRepository.setPendingChoice(null) }
        _uiState.update { it.copy(pendingChoice = null) }
    }

    /** Loads the installed apps the operator can pick from. */
    fun loadPickableApps() {
        // Ignores calls while a load is running, so repeated opens do not start parallel scans.
        if (_uiState.value.pickableAppsLoading) return
        _uiState.update { it.copy(pickableAppsLoading = true) }
        viewModelScope.launch {
            val apps = withContext(Dispatchers.IO) { collectPickableApps() }
            _uiState.update { it.copy(pickableApps = apps, pickableAppsLoading = false) }
        }
    }

    /** Creates a custom route, or updates it when [routeId] is given. */
    fun saveCustomRoute(routeId: String?, title: String, apps: List<PickableApp>) {
        // Only an existing route can be applied, so a new route (null id) skips the check; editing
        // an applied route is refused.
        if (routeId != null) {
            val isApplied = _uiState.value.routes.any { routeState ->
                routeState.route.id == routeId && routeState.isApplied
            }
            if (isApplied) {
                _uiState.update { it.copy(message = "יש להסיר את המסלול לפני שמשנים אותו") }
                return
            }
        }
        viewModelScope.launch {
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    saveCustomRouteBody(routeId, title, apps)
                }
            }
            // The message tells creation from update by whether routeId was null, using the title
            // of the saved route.
            result.onSuccess { route ->
                refresh()
                _uiState.update {
                    it.copy(message = if (routeId == null) "\"${route.title}\" נוצר. אפשר להחיל אותו כסינון אפליקציות או כסינון רשת." else "\"${route.title}\" נשמר.")
                }
            }
            result.onFailure { error ->
                _uiState.update { it.copy(message = error.message ?: "לא ניתן לשמור את המסלול") }
            }
        }
    }

    fun deleteCustomRoute(routeId: String) {
        val route = _uiState.value.routes.firstOrNull { it.route.id == routeId } ?: return
        // An applied route must be released before it can be deleted.
        if (route.isApplied) {
            _uiState.update { it.copy(message = "יש להסיר את המסלול לפני שמוחקים אותו") }
            return
        }
        viewModelScope.launch {
            withContext(Dispatchers.IO) { deleteCustomRouteAndPending(routeId) }
            refresh()
            _uiState.update { it.copy(message = "\"${route.route.title}\" נמחק.") }
        }
    }

    fun cancelDownloads() {
        // Cancels the runner's downloads; this method does not change busyRouteId or message
        // itself.
        updateRunner.cancelAll()
    }

    /** Mirrors the update runner's state and events into the UI state. */
    private fun observeRunner() {
        // Two separate collectors, so a slow event handler does not hold back state updates;
        // collectLatest cancels an unfinished handler when a newer value arrives.
        viewModelScope.launch { updateRunner.state.collectLatest { applyRunnerState(it) } }
        viewModelScope.launch { updateRunner.events.collectLatest { handleRunnerEvent(it) } }
    }

    /** The installed app's icon, or null when it cannot be loaded. */
    internal fun loadIcon(packageName: String): Drawable? = runCatching {
        // runCatching turns a missing package into null instead of an exception.
        context.packageManager.getApplicationIcon(packageName)
    }.getOrNull()

    /** The installed app's label, or null when it cannot be loaded. */
    internal fun loadLabel(packageName: String): String? = runCatching {
        val pm = context.packageManager
        // Flags 0 asks for the basic ApplicationInfo, which is all the label lookup needs.
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    }.getOrNull()

    companion object {
        private const val TAG = "EmbeddedRoutesViewModel"

        /** Display label of a route apply mode. */
        fun modeLabel(mode: RouteApplyMode): String = when (mode) {
            RouteApplyMode.APPS -> "סינון אפליקציות"
            RouteApplyMode.NETWORK -> "סינון רשת"
        }
    }
}
